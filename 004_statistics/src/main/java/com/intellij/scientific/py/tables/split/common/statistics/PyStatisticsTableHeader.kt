/*
 * Fills a statistics header for a table view. A pooled thread asks the table's provider to run the
 * describe command, and the result is then handed to the header on the UI thread. A header whose
 * provider or executor can't give statistics stays without them.
 */
package com.intellij.scientific.py.tables.split.common.statistics

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.openapi.application.ApplicationManager
import com.intellij.scientific.py.tables.providers.PyDevdTableDataProviderWithAdditionalData
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource

/**
 * Shows under each column's name the statistics that the describe command gives for it; they are
 * read in the background, once.
 */
class PyStatisticsTableHeader(table: TableResultView, private val tableDataRetriever: DSTableDataRetrieverFromDataSource) : StatisticsTableHeader(table) {
  init {
    // The describe command waits on the data source, so it runs off the UI thread.
    ApplicationManager.getApplication().executeOnPooledThread { loadStatistics() }
  }

  private fun loadStatistics() {
    val provider = tableDataRetriever.tableDataProvider as? PyDevdTableDataProviderWithAdditionalData ?: return
    // A table with no command executor has nowhere to run the describe command.
    val executor = tableDataRetriever.tableCommandExecutor ?: return
    val statistics = try {
      provider.loadDescribeData(executor, tableDataRetriever.currentTableExpression, tableDataRetriever.nRows)
    }
    catch (e: Exception) {
      // A failed command leaves the header without statistics rather than failing the view.
      return
    } ?: return
    // Swing components are changed only on the event dispatch thread.
    ApplicationManager.getApplication().invokeLater { setStatistics(statistics) }
  }
}
