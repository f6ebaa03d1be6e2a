/*
 * Actions for the data viewer's slicing row, its format popup and the slicing documentation. The
 * panel-bound actions find their panel through PY_DATA_VIEWER_POWERFUL_PANEL_KEY in the event's
 * data context and do nothing without one. The show and hide actions share one stored flag through
 * isNewSlicingPanelShown and setNewSlicingPanelShown. So at most one of them is visible at a time:
 * the one that would change the flag. Their update runs on the EDT.
 */
package com.intellij.python.scientific.powerfuldataviewer.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.python.scientific.PyScientificBundle
import com.intellij.python.scientific.powerfuldataviewer.PyDataViewerPowerfulPanel

/**
 * Shows or hides the slicing row of the data viewer in context; the choice holds for the next panels.
 */
abstract class DataViewSlicingPanelVisibilityAction(private val show: Boolean, text: String) : DumbAwareAction(text) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    val panel = e.getData(PyDataViewerPowerfulPanel.PY_DATA_VIEWER_POWERFUL_PANEL_KEY)
    // With the row shown, Show has show == true == isNewSlicingPanelShown(), so it is hidden,
    // while Hide (show == false) is visible; with no panel in context both are hidden.
    e.presentation.isEnabledAndVisible = panel != null && (show != PyDataViewerPowerfulPanel.isNewSlicingPanelShown())
  }

  override fun actionPerformed(e: AnActionEvent) {
    val panel = e.getData(PyDataViewerPowerfulPanel.PY_DATA_VIEWER_POWERFUL_PANEL_KEY) ?: return
    // Stores the choice before touching the toolbar; only the toolbar of the panel in context
    // changes here, and a null toolbar is skipped.
    PyDataViewerPowerfulPanel.setNewSlicingPanelShown(show)
    panel.topToolbar?.isVisible = show
  }
}

class DataViewShowSlicingPanelAction : DataViewSlicingPanelVisibilityAction(true, PyScientificBundle.message("action.DataViewShowSlicingPanelAction.text"))

/**
 * Same logic with show false; only this one gets an icon, set on the template presentation so
 * toolbars showing it pick it up.
 */
class DataViewHideSlicingPanelAction : DataViewSlicingPanelVisibilityAction(false, PyScientificBundle.message("action.DataViewHideSlicingPanelAction.text")) {
  init {
    templatePresentation.icon = AllIcons.General.HideToolWindow
  }
}

/**
 * No update override, so it stays enabled wherever it is placed and needs no panel in context.
 */
class DataViewOpenSlicingDocumentationAction : DumbAwareAction(PyScientificBundle.message("action.DataViewOpenSlicingDocumentationAction.text"),
                                                               null, AllIcons.Actions.Help) {
  override fun actionPerformed(e: AnActionEvent) {
    BrowserUtil.browse(SLICING_DOCUMENTATION_URL)
  }

  companion object {
    const val SLICING_DOCUMENTATION_URL: String = "https://pandas.pydata.org/docs/user_guide/indexing.html"
  }
}

/**
 * Opens the format popup of the data viewer in context.
 */
class DataViewFormatAction : DumbAwareAction(PyScientificBundle.message("action.DataViewFormatAction.text")) {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    // Enabled and shown only when a data viewer panel is in the event's context.
    e.presentation.isEnabledAndVisible = e.getData(PyDataViewerPowerfulPanel.PY_DATA_VIEWER_POWERFUL_PANEL_KEY) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val panel = e.getData(PyDataViewerPowerfulPanel.PY_DATA_VIEWER_POWERFUL_PANEL_KEY) ?: return
    // A new popup is built on each call and centred over the panel.
    panel.createFormattingPopUp().showInCenterOf(panel)
  }
}
