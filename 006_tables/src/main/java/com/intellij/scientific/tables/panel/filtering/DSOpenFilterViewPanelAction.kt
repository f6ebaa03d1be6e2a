/*
 * Adds an action that opens a filter preview popup centred over a table that shows statistics.
 * update shows the action only when a registry flag is on, the table's viewer loads the full
 * table, and the table is a DSTableWithStatistics. actionPerformed fetches the same data again and
 * quietly returns if any part is missing. The panel comes from findFilterViewPanel on the data
 * context when that finds one; otherwise a new panel is built for the grid.
 */
package com.intellij.scientific.tables.panel.filtering

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.scientific.tables.panel.DSTable
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.ui.awt.RelativePoint

internal class DSOpenFilterViewPanelAction : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY)
    // A table with no viewer counts as not dynamic, because the null falls through to false.
    val isDynamicTable = table != null && table.viewer?.loadFullTable ?: false
    val isEnabledByRegistry = Registry.`is`("tables.tableFiltering.show.internal.action")

    // All four checks must hold; if any fails, the action is both hidden and disabled.
    e.presentation.isEnabledAndVisible = isEnabledByRegistry &&
                                         table != null &&
                                         isDynamicTable &&
                                         table is DSTableWithStatistics
  }

  override fun actionPerformed(e: AnActionEvent) {
    val table = e.getData(DS_TABLE_DATA_KEY) ?: return
    // A table without statistics support is ignored here even if update was skipped.
    val statisticsTable = table as? DSTableWithStatistics ?: return
    val grid = statisticsTable.grid ?: return

    val filterPreviewPanel = getFilterViewPanel(e.dataContext, grid, statisticsTable)
    val mainPopup = filterPreviewPanel.getMainPopup()
    mainPopup.show(RelativePoint.getCenterOf(table.component))
  }

  private fun getFilterViewPanel(dataContext: DataContext,
                                 grid: DataGrid,
                                 table: DSTableWithStatistics): DSFilterViewPanel {
    var filterPreviewPanel = findFilterViewPanel(dataContext)
    if (filterPreviewPanel == null) {
      filterPreviewPanel = DSFilterViewPanel(grid, table)
      // Only a newly created panel is registered, so it is disposed together with the grid; a
      // panel found in the context keeps its existing owner.
      Disposer.register(grid, filterPreviewPanel)
    }
    return filterPreviewPanel
  }
}
