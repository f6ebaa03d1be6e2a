/*
 * Project-level provider for HF_DATASET tables. It builds Python expressions that sort and filter
 * a dataset variable, and it parses the variable's describe output and static HTML. The sorting
 * and filtering builders return the bare variable when there is nothing to apply; otherwise they
 * wrap it in a sort or filter call. Filter conditions are written per column against a row x, and
 * static-table fallback is declared unsupported.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnDescriptionStatistics
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.commands.parseStaticTableHtmlToFrameInfo
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.filters.FilterComparisonType
import com.intellij.scientific.tables.api.filters.FilterExpression
import javax.swing.RowSorter
import javax.swing.SortOrder

@Service(Service.Level.PROJECT)
class PyDatasetProvider(val project: Project) : PyDevdTableDataProviderWithAdditionalData() {
  override val type: DSTableDataType
    get() = DSTableDataType.HF_DATASET

  override val pydevdId: PyDevdID
    get() = PyDevdID.DATASET

  /**
   * The row count is ignored because the describe output is parsed as JSON.
   */
  override fun parseDescribeCommandResult(
    dataFrameRowsCount: Int,
    describeCommandResult: String
  ): List<ColumnDescriptionStatistics>? {
    return parseDescribeJson(describeCommandResult)
  }

  /**
   * The parsed frame info is stamped with this provider's type before being returned.
   */
  override fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo {
    val dataFrameInfo = parseStaticTableHtmlToFrameInfo(text)
    dataFrameInfo.tableType = type
    return dataFrameInfo
  }

  override fun parseStaticTableToTableData(dataId: DataId, table: String): DSTableData {
    return parseTableHtmlToData(dataId, table)
  }

  override fun isFallbackToStaticTableSupported(): Boolean {
    return false
  }

  override fun getSortingCommand(
    tableVariable: String,
    sortKeys: List<RowSorter.SortKey>,
    columns: List<String>,
    indexColumnWidth: Int
  ): String {
    if (sortKeys.isEmpty()) {
      return tableVariable
    }
    // Each sort key's column is shifted left by indexColumnWidth, so column 3 with width 1 becomes
    // column_names[2]. Each name stays a Python expression evaluated against the dataset.
    val sortColumnNameExprs = sortKeys.map { tableVariable + ".column_names[${it.column - indexColumnWidth}]" }
    // Ascending maps to reverse False, and any other order, including unsorted, maps to True.
    val reverseValues = sortKeys.map { if (it.sortOrder == SortOrder.ASCENDING) "False" else "True" }

    // Kotlin list toString yields Python-style lists, for example
    // ds.sort(column_names=[ds.column_names[2]], reverse=[True]).
    return "$tableVariable.sort(column_names=$sortColumnNameExprs, reverse=$reverseValues)"
  }

  override fun getFilteringCommand(tableVariable: String, filters: FilterExpression?, tableColumnsNumber: Int): String {
    if (filters == null) {
      return tableVariable
    }

    // The composed condition becomes the body of a lambda over one row, x.
    return "$tableVariable.filter(lambda x: ${composeFilterCommand(tableVariable, filters, tableColumnsNumber)})"

  }

  override fun composeFilterCommandOneColumn(columnVariable: String, filterExpression: FilterExpression.SingleExpression): String {
    return when {
      // The x != x test catches NaN, which never equals itself; IS_NOT_NONE uses the mirrored
      // test.
      filterExpression.condition == FilterComparisonType.IS_NONE -> "$columnVariable is None or $columnVariable != $columnVariable"
      filterExpression.condition == FilterComparisonType.IS_NOT_NONE -> "$columnVariable is not None and $columnVariable == $columnVariable"
      // The filter value is inserted verbatim, so it must already be valid Python for the in,
      // find, startswith and endswith forms.
      filterExpression.condition == FilterComparisonType.IN -> "$columnVariable in ${filterExpression.filterValue}"
      filterExpression.condition == FilterComparisonType.NOT_IN -> "$columnVariable not in ${filterExpression.filterValue}"
      // The find call returns -1 when the substring is absent, so a result other than -1 means it
      // occurs.
      filterExpression.condition == FilterComparisonType.CONTAINS -> "$columnVariable.find(${filterExpression.filterValue}) != -1"
      filterExpression.condition == FilterComparisonType.STARTS_WITH -> "$columnVariable.startswith(${filterExpression.filterValue})"
      filterExpression.condition == FilterComparisonType.ENDS_WITH -> "$columnVariable.endswith(${filterExpression.filterValue})"
      else -> composeFilterCommandOneColumnCommon(columnVariable, filterExpression)
    }
  }

  override fun getColumnVariableExpressionForFilterCommand(
    tableVariable: String,
    filterExpression: FilterExpression.SingleExpression,
    tableColumnsNumber: Int
  ): String {
    // The value is read by column name from the lambda's row x, so the table variable and column
    // count are not used.
    return "x['" + filterExpression.columnName + "']"
  }

}
