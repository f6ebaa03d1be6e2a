/*
 * Drives a toolbar action for a data table's inspections. Each update reads the table from the
 * event and derives its inspection state. It then maps that state onto visibility, the enabled
 * flag, the description, the icon and the text. Invoking the action derives the state again and,
 * unless the last run finished with no issues, runs the inspections and opens their popup.
 */
package com.intellij.scientific.py.tables.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.scientific.py.tables.inspections.InspectionsController
import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.py.tables.inspections.utils.InspectionStateActionUtils
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY

import javax.swing.Icon

class TableInspectionsAction : DumbAwareAction(), ActionRemoteBehaviorSpecification.Frontend {
  init {
    // Asks the toolbar to show the action's text next to its icon, in a small font.
    templatePresentation.run {
      putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
      putClientProperty(ActionUtil.USE_SMALL_FONT_IN_TOOLBAR, true)
    }
  }

  /**
   * update reads the table component, so it is scheduled on the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // Without a table in the data context the presentation is left as it is.
    val table = e.getData(DS_TABLE_DATA_KEY) as? DSTableImpl ?: return
    val state = InspectionStateActionUtils.determineActionState(table)
    updatePresentation(e, state)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY) as? DSTableImpl ?: return
    val currentState = InspectionStateActionUtils.determineActionState(table)
    // A finished run with zero issues has nothing to show, so the click does nothing; any other
    // state starts the inspections.
    if (currentState is InspectionState.Completed && currentState.issueCount == 0) {
      return
    }

    InspectionsController.runInspectionsAndBuildPopup(table)
  }

  fun updatePresentation(e: AnActionEvent, state: InspectionState) {
    e.presentation.run {
      isVisible = InspectionStateActionUtils.isVisible(state)
      isEnabled = InspectionStateActionUtils.isEnabled(state)
      description = InspectionStateActionUtils.getDescription(state)

      // run is inline, so a null pair makes this return exit updatePresentation itself, keeping
      // the previous icon and text.
      val (icon, text) = InspectionStateActionUtils.getIconAndText(state) ?: return
      setPresentationState(e, icon, text)
    }
  }

  private fun setPresentationState(e: AnActionEvent, icon: Icon?, text: String?) {
    e.presentation.icon = icon
    // A null text keeps the current text, while the icon is always overwritten, even with null.
    if (text != null) {
      e.presentation.text = text
    }
  }
}
