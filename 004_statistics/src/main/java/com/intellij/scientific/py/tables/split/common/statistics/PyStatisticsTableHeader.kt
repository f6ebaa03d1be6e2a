package com.intellij.scientific.py.tables.split.common.statistics

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.openapi.application.ApplicationManager
import com.intellij.scientific.py.tables.commandCodeProviders.PythonTableCommandCodeProvider
import com.intellij.scientific.py.tables.providers.PyDevdTableDataProviderWithAdditionalData
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource
import com.intellij.scientific.tables.api.command.DescribeTableCommand

/**
 * Shows under each column's name the statistics that the describe command gives for it; they are
 * read in the background, once.
 */
class PyStatisticsTableHeader(table: TableResultView, private val tableDataRetriever: DSTableDataRetrieverFromDataSource) : StatisticsTableHeader(table) {
  init {
    ApplicationManager.getApplication().executeOnPooledThread { loadStatistics() }
  }

  private fun loadStatistics() {
    val provider = tableDataRetriever.tableDataProvider as? PyDevdTableDataProviderWithAdditionalData ?: return
    val executor = tableDataRetriever.tableCommandExecutor ?: return
    val result = try {
      executor.executeCommand(DescribeTableCommand(tableDataRetriever.currentTableExpression), PythonTableCommandCodeProvider(provider.pydevdId))
    }
    catch (e: Exception) {
      return
    }
    val statistics = provider.parseDescribeCommandResult(tableDataRetriever.nRows, result) ?: return
    ApplicationManager.getApplication().invokeLater { setStatistics(statistics) }
  }
}
