/*
 * Toggle action for the table page that routes both reading and setting its selected state through
 * DSShowChartAction's shared helpers, always passing ViewPageType.TABLE.
 */
package com.intellij.scientific.tables.charts.panel.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.scientific.tables.panel.actions.DSShowBaseAction

internal class DSShowTableAction : DSShowBaseAction(), ActionRemoteBehaviorSpecification.Frontend {
  override fun isSelected(e: AnActionEvent): Boolean = DSShowChartAction.isSelected(e, ViewPageType.TABLE)

  /**
   * Passes the same page type as isSelected, so the toggle's shown state matches what it sets.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) { DSShowChartAction.setSelected(e, state, ViewPageType.TABLE) }
}
