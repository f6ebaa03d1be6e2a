package com.intellij.scientific.tables.api

import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.tables.DSTableData
import javax.swing.RowSorter

/**
 * Reads a table in chunks for the grid loader. A viewer that does not load the full table shows all
 * its rows as one page.
 */
interface DSTableViewer {
  val loadFullTable: Boolean
  val nRows: Int
  val dataFrameInfo: DSDataFrameInfo?
  val hierarchyRoot: HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode?

  fun setChunkSize(size: Int)

  /**
   * Hands each chunk of rows [offset, offset + count) to [consumer] with its first row number, then
   * null once the rows are all read.
   */
  fun loadInChunks(indicator: ProgressIndicator, offset: Int, count: Int, consumer: (DSTableData?, Int) -> Unit)

  fun sortBy(sortKeys: List<RowSorter.SortKey>): DSTableViewer

  fun getDimensionText(): @NlsSafe String?
}
