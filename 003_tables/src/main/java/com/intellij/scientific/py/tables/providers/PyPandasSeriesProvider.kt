/*
 * A project-level service giving pandas Series the same command-building contract as the DataFrame
 * provider, without static-table support. The fallback flag is false, and both static parsing
 * methods throw NotImplementedError. Sorting and filtering return the variable unchanged when
 * nothing is requested. Otherwise they defer to base-class helpers, treating the Series itself as
 * the filtered column.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.filters.FilterExpression

import javax.swing.RowSorter

@Service(Service.Level.PROJECT)
class PyPandasSeriesProvider(val project: Project) : PyPandasBaseProvider() {
  override val type: DSTableDataType = DSTableDataType.PANDAS_SERIES
  override fun isFallbackToStaticTableSupported(): Boolean = false

  override fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo {
    throw NotImplementedError("Showing Series as tables isn't supported for non-executed cells")
  }

  override fun parseStaticTableToTableData(dataId: DataId, table: String): DSTableData {
    throw NotImplementedError("Showing Series as tables isn't supported for non-executed cells")
  }

  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String {
    if (sortKeys.isEmpty()) return tableVariable
    // Null goes to the base helper in place of the columns list, which this method never uses.
    return getSortCommand(tableVariable, sortKeys, null, indexColumnWidth)
  }

  override fun getFilteringCommand(tableVariable: String, filters: FilterExpression?, tableColumnsNumber: Int): String {
    if (filters == null) return tableVariable

    // The wrapping here matches the DataFrame provider: "s" gives "s[" + condition + "]".
    return tableVariable + "[" + composeFilterCommand(tableVariable, filters, tableColumnsNumber) + "]"
  }

  override fun getColumnVariableExpressionForFilterCommand(tableVariable: String, filterExpression: FilterExpression.SingleExpression, tableColumnsNumber: Int): String {
    // Every filter expression refers to the Series variable itself, whatever columnName the
    // expression holds.
    return tableVariable
  }
}
