/*
 * Gives one kind of table the code around its commands. It reads a dynamic table's info and rows
 * through an executor, parses a static table's printed text, and turns sorting and filtering into
 * new table expressions that later commands read from.
 */
package com.intellij.scientific.tables.api

import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.filters.FilterExpression
import javax.swing.RowSorter

interface DSTableDataProvider {
  val type: DSTableDataType

  fun loadDynamicTableDataFrameInfo(commandExecutor: DSTableCommandExecutor, tableVariable: String, textTableOutput: String): DSDataFrameInfo

  /**
   * The retriever passes one chunk at a time, from row start up to, but not including, end.
   */
  fun loadDynamicTableData(commandExecutor: DSTableCommandExecutor, dataId: DataId, tableVariable: String, format: String?, start: Int, end: Int): DSTableData

  fun parseStaticTableToFrameInfo(text: String): DSDataFrameInfo

  fun parseStaticTableToTableData(dataId: DataId, table: String): DSTableData

  fun isFallbackToStaticTableSupported(): Boolean

  /**
   * Returns the expression of the sorted table; view columns count the index columns first.
   */
  fun getSortingCommand(tableVariable: String, sortKeys: List<RowSorter.SortKey>, columns: List<String>, indexColumnWidth: Int): String

  /**
   * The DataFrame and Dataset providers return the variable itself when filters is null.
   */
  fun getFilteringCommand(tableVariable: String, filters: FilterExpression?, tableColumnsNumber: Int): String
}
