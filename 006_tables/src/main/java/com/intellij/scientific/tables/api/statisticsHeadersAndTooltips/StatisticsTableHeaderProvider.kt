/*
 * Builds the statistics header for a table view from the retriever that knows the table's
 * provider, executor and expression.
 */
package com.intellij.scientific.tables.api.statisticsHeadersAndTooltips

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource

fun interface StatisticsTableHeaderProvider {
  fun getTableHeader(table: TableResultView, tableDataRetriever: DSTableDataRetrieverFromDataSource): StatisticsTableHeader
}
