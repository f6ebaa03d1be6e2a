package com.intellij.scientific.tables.panel.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY

/**
 * A page toggle of a table's toolbar; shown only where a table is in the context.
 */
abstract class DSShowBaseAction : ToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.isEnabledAndVisible = e.getData(DS_TABLE_DATA_KEY) != null
  }
}
