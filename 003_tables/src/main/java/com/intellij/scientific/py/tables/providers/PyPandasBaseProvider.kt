package com.intellij.scientific.py.tables.providers

import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnDescriptionStatistics
import com.intellij.scientific.py.tables.api.PyDevdID
import javax.swing.RowSorter
import javax.swing.SortOrder

/**
 * The pandas providers: DataFrame and Series.
 */
abstract class PyPandasBaseProvider : PyDevdTableDataProviderWithAdditionalData() {
  override val pydevdId: PyDevdID
    get() = PyDevdID.PANDAS

  override fun parseDescribeCommandResult(dataFrameRowsCount: Int, describeCommandResult: String): List<ColumnDescriptionStatistics>? =
    parseDescribeJson(describeCommandResult)

  /**
   * View columns count the index columns first. Keys on index columns alone sort the index by those
   * levels; otherwise the data columns' keys sort the values, picked by position (a Series, with no
   * [columns], by its values).
   */
  fun getSortCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>?, indexColumnWidth: Int): String {
    val (indexKeys, valueKeys) = sortKeys.partition { it.column < indexColumnWidth }
    if (valueKeys.isEmpty()) {
      return "$tableVariable.sort_index(level=${indexKeys.map { it.column }}, ascending=${ascending(indexKeys)})"
    }
    if (columns == null) {
      return "$tableVariable.sort_values(ascending=${ascending(valueKeys).first()})"
    }
    val by = valueKeys.map { "$tableVariable.columns[${it.column - indexColumnWidth}]" }
    return "$tableVariable.sort_values(by=$by, ascending=${ascending(valueKeys)})"
  }

  private fun ascending(keys: List<RowSorter.SortKey>): List<String> = keys.map { if (it.sortOrder == SortOrder.ASCENDING) "True" else "False" }
}
