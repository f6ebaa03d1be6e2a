/*
 * Supplies the statistics header for a table result view by wrapping the view and its data
 * retriever in a new PyStatisticsTableHeader.
 */
package com.intellij.scientific.py.tables.split.common.statistics

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource
import com.intellij.scientific.tables.api.statisticsHeadersAndTooltips.StatisticsTableHeaderProvider

class PyStatisticsTableHeaderProvider : StatisticsTableHeaderProvider {
  /**
   * Each call builds a fresh header, with nothing cached between calls.
   */
  override fun getTableHeader(table: TableResultView, tableDataRetriever: DSTableDataRetrieverFromDataSource): StatisticsTableHeader =
    PyStatisticsTableHeader(table, tableDataRetriever)
}
