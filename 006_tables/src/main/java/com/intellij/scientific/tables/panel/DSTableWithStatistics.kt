/*
 * After a data update finishes, replaces a dynamic table's header with a statistics header in the
 * default mode from the settings. The header provider has to be set before updateData runs, or the
 * swap is skipped. The base update's callback is returned unchanged, so callers wait on the same
 * load.
 */
package com.intellij.scientific.tables.panel

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.openapi.util.ActionCallback
import com.intellij.scientific.tables.DSGridLoader
import com.intellij.scientific.tables.api.DSTableViewer
import com.intellij.scientific.tables.api.statisticsHeadersAndTooltips.StatisticsTableHeaderProvider
import com.intellij.scientific.tables.settings.DSTablesSettingsState

/**
 * A table whose column headers show each column's statistics, in the default mode of the settings.
 */
class DSTableWithStatistics(grid: DataGrid, loader: DSGridLoader) : DSTableImpl(grid, loader) {
  /**
   * Stays null unless it is set from outside; while it is null, updateData leaves the header as it
   * is.
   */
  var statisticsTableHeaderProvider: StatisticsTableHeaderProvider? = null

  override fun updateData(commandText: String, viewer: DSTableViewer): ActionCallback {
    val callback = super.updateData(commandText, viewer)
    val mode = DSTablesSettingsState.instance.statisticsPanelsDefaultMode
    val retriever = tableDataRetrieverFromDataSource
    val resultView = grid.resultView as? TableResultView
    val provider = statisticsTableHeaderProvider
    // The mode, retriever, view and provider are all captured before the wait. A mode changed in
    // the settings afterwards does not alter this pending swap, and a static table (isDynamicTable
    // false) never gets the statistics header.
    if (mode != StatisticsPanelMode.OFF && retriever != null && retriever.isDynamicTable && resultView != null && provider != null) {
      callback.doWhenDone {
        // This runs only when the base update's callback is done, so a rejected update keeps the
        // old header.
        resultView.tableHeader = provider.getTableHeader(resultView, retriever).also { it.mode = mode }
      }
    }
    return callback
  }
}
