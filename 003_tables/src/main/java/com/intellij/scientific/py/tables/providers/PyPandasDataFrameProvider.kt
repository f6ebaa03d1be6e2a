/*
 * A project-level service that builds pandas command strings for a DataFrame and reads a static
 * table rendering when the cell has not been executed. For sorting and filtering it returns the
 * variable name unchanged when nothing is requested. Otherwise it hands off to getSortCommand and
 * composeFilterCommand, which it inherits from PyPandasBaseProvider. Filters pick columns through
 * getColumnVariableExpressionForFilterCommand.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.commands.parseStaticTableHtmlToFrameInfo
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.filters.FilterExpression

import javax.swing.RowSorter

@Service(Service.Level.PROJECT)
class PyPandasDataFrameProvider(val project: Project) : PyPandasBaseProvider() {
  override val type: DSTableDataType = DSTableDataType.PANDAS_DATA_FRAME
  override fun isFallbackToStaticTableSupported(): Boolean = true

  override fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo {
    // The parsed info has its tableType overwritten with PANDAS_DATA_FRAME, so the result carries
    // this provider's type, not whatever the parser set.
    return parseStaticTableHtmlToFrameInfo(text).also { it.tableType = type }
  }

  override fun parseStaticTableToTableData(dataId: DataId, table: String): DSTableData {
    return parseTableHtmlToData(dataId, table)
  }

  override fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String {
    if (sortKeys.isEmpty()) return tableVariable
    return getSortCommand(tableVariable, sortKeys, columns, indexColumnWidth)
  }

  override fun getFilteringCommand(tableVariable: String, filters: FilterExpression?, tableColumnsNumber: Int): String {
    if (filters == null) return tableVariable

    // The composed condition is wrapped in brackets after the variable, so for "df" the result is
    // "df[" + condition + "]".
    return tableVariable + "[" + composeFilterCommand(tableVariable, filters, tableColumnsNumber) + "]"
  }

  override fun getColumnVariableExpressionForFilterCommand(tableVariable: String, filterExpression: FilterExpression.SingleExpression, tableColumnsNumber: Int): String {
    // A column is referenced by its quoted name, so column x of "df" becomes df['x'].
    return tableVariable + "['${filterExpression.columnName}']"
  }
}
