package com.intellij.scientific.py.tables.providers

import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnDescriptionStatistics
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeaderDescriptionFormatting
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.command.DescribeTableCommand
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * A pydevd provider that also reads the statistics of a table's columns.
 */
abstract class PyDevdTableDataProviderWithAdditionalData : DSTableDataAbstractProvider() {
  abstract fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics>?

  /**
   * Runs the describe command on the table with this provider's code, and reads its answer.
   */
  fun loadDescribeData(commandExecutor: DSTableCommandExecutor, tableVariable: String, dataFrameRowsCount: Int): List<ColumnDescriptionStatistics>? =
    parseDescribeCommandResult(dataFrameRowsCount, commandExecutor.executeCommand(DescribeTableCommand(tableVariable)))

  /**
   * The describe command answers with JSON, each column's statistics by their name; an answer that is
   * not such JSON gives null.
   */
  protected fun parseDescribeJson(describeCommandResult: String): List<ColumnDescriptionStatistics>? {
    val columns = try {
      Json.parseToJsonElement(describeCommandResult) as? JsonObject ?: return null
    }
    catch (_: IllegalArgumentException) {
      return null
    }
    return columns.map { (columnName, statistics) ->
      ColumnDescriptionStatistics(columnName, statistics.jsonObject.mapNotNull { (name, value) ->
        PyStatisticsTableHeaderDescriptionFormatting.formatDescriptionPair(name, value.toString(), INTEGER_STATISTICS, STATISTICS_NAMES)
      })
    }
  }

  companion object {
    private val INTEGER_STATISTICS = setOf("count", "unique", "freq")
    private val STATISTICS_NAMES = mapOf("count" to "Count", "unique" to "Unique", "top" to "Top", "freq" to "Freq",
                                         "mean" to "Mean", "std" to "Std", "min" to "Min", "25%" to "25%",
                                         "50%" to "50%", "75%" to "75%", "max" to "Max")
  }
}
