/*
 * Maps a table's inspection state to how its action is shown: whether it is visible or enabled,
 * which icon and label it carries, and its tooltip text. determineActionState is the entry point.
 * It yields SwitchedOff when TableInspectionSupportService rejects the table, and otherwise the
 * state held by the grid's inspections controller, or NotStarted if no controller is attached. The
 * other functions take that state and branch on its subtype.
 */
package com.intellij.scientific.py.tables.inspections.utils

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.NlsContexts
import com.intellij.scientific.py.tables.PyTablesBundle
import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.ui.AnimatedIcon
import javax.swing.Icon

object InspectionStateActionUtils {
  /**
   * No size limit is applied here, because canRunInspection skips the row and column check, so a
   * table too large for auto-start still reports NotStarted rather than SwitchedOff.
   */
  fun determineActionState(table: DSTableImpl): InspectionState {
    return when {
      TableInspectionSupportService.canRunInspection(table) ->
        TableInspectionsUtils.findInspectionsController(table.grid)?.state ?: InspectionState.NotStarted
      else ->
        InspectionState.SwitchedOff
    }
  }

  fun isVisible(state: InspectionState): Boolean = state !is InspectionState.SwitchedOff

  /**
   * Only a completed run with zero issues disables the action; for example, Completed with
   * issueCount 3 stays enabled, as do Running and Failed.
   */
  fun isEnabled(state: InspectionState): Boolean = state !is InspectionState.Completed || state.issueCount != 0

  fun getIconAndText(state: InspectionState): Pair<Icon, @NlsContexts.Label String>? {
    return when (state) {
      is InspectionState.SwitchedOff -> null
      is InspectionState.NotStarted -> Pair(AllIcons.General.ShowWarning, PyTablesBundle.message("popup.inspections.ready.to.run.text"))
      is InspectionState.Running -> Pair(AnimatedIcon.Default.INSTANCE,
                                         PyTablesBundle.message("popup.inspections.icons.issues.number", state.issueCount))
      is InspectionState.Completed ->
        if (state.issueCount == 0) {
          // A clean result shows the green checkmark with an empty label.
          Pair(AllIcons.General.GreenCheckmark, "")
        }
        else Pair(AllIcons.General.BalloonWarning, PyTablesBundle.message("popup.inspections.icons.issues.number", state.issueCount))
      is InspectionState.Failed -> Pair(AllIcons.General.Error, PyTablesBundle.message("popup.inspections.failed.text"))
    }
  }

  /**
   * For Failed, the tooltip uses the error's message, or the exception's simple class name when
   * that message is null.
   */
  fun getDescription(state: InspectionState): @NlsContexts.Tooltip String {
    return when (state) {
      is InspectionState.SwitchedOff -> PyTablesBundle.message("popup.inspections.switched.off.description")
      is InspectionState.NotStarted -> PyTablesBundle.message("popup.inspections.ready.to.run.description")
      is InspectionState.Running -> PyTablesBundle.message("popup.inspections.running.description")
      is InspectionState.Completed -> when (state.issueCount) {
        0 -> PyTablesBundle.message("popup.inspections.finished.no.issues.description")
        else -> PyTablesBundle.message("popup.inspections.finished.has.issues.description", state.issueCount)
      }
      is InspectionState.Failed ->
        PyTablesBundle.message("popup.inspections.failed.description", state.error.message ?: state.error.javaClass.simpleName)
    }
  }
}
