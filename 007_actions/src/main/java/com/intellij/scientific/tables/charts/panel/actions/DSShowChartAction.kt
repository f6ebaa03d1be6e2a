package com.intellij.scientific.tables.charts.panel.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.Key
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY

enum class ViewPageType { TABLE, CHART }

/**
 * Keeps which page of a table is shown, on the table's grid; a table starts on its table page.
 */
internal object DSShowChartAction {
  private val VIEW_PAGE_TYPE_KEY: Key<ViewPageType> = Key("DS_VIEW_PAGE_TYPE")

  fun isSelected(e: AnActionEvent, type: ViewPageType): Boolean {
    val grid = (e.getData(DS_TABLE_DATA_KEY) as? DSTableImpl)?.grid ?: return false
    return (grid.getUserData(VIEW_PAGE_TYPE_KEY) ?: ViewPageType.TABLE) == type
  }

  fun setSelected(e: AnActionEvent, state: Boolean, type: ViewPageType) {
    val grid = (e.getData(DS_TABLE_DATA_KEY) as? DSTableImpl)?.grid ?: return
    if (state) grid.putUserData(VIEW_PAGE_TYPE_KEY, type)
  }
}
