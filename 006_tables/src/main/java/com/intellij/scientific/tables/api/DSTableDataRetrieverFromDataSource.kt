package com.intellij.scientific.tables.api

import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import java.util.Locale
import javax.swing.RowSorter
import kotlin.math.min

/**
 * The viewer of a table that lives in a data source: a dynamic table is read page by page through
 * the command executor, a static one holds all its rows in [staticData].
 */
class DSTableDataRetrieverFromDataSource(
  val tableDataProvider: DSTableDataProvider,
  val tableCommandExecutor: DSTableCommandExecutor?,
  val currentTableExpression: String,
  override val dataFrameInfo: DSDataFrameInfo,
  private val format: String? = null,
  private val staticData: DSTableData? = null,
  private val baseTableExpression: String = currentTableExpression,
) : DSTableViewer {
  private var chunkSize: Int = DEFAULT_CHUNK_SIZE

  val isDynamicTable: Boolean get() = staticData == null
  override val loadFullTable: Boolean get() = isDynamicTable
  override val nRows: Int get() = dataFrameInfo.rows
  val nColumns: Int get() = dataFrameInfo.columnNames.size

  /**
   * Flat columns make a hierarchy of one level.
   */
  override val hierarchyRoot: HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode
    get() = HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode.fromPaths(dataFrameInfo.columnLevels ?: dataFrameInfo.columnNames.map { listOf(it) })

  override fun setChunkSize(size: Int) {
    if (size > 0) chunkSize = size
  }

  override fun loadInChunks(indicator: ProgressIndicator, offset: Int, count: Int, consumer: (DSTableData?, Int) -> Unit) {
    if (staticData != null) {
      consumer(staticData, 0)
      consumer(null, nRows)
      return
    }
    val executor = tableCommandExecutor ?: throw IllegalStateException("No command executor for $currentTableExpression")
    val end = min(offset + count, nRows)
    var start = offset
    while (start < end && !indicator.isCanceled) {
      val stop = min(start + chunkSize, end)
      val data = tableDataProvider.loadDynamicTableData(executor, DataId(currentTableExpression), currentTableExpression, format, start, stop)
      consumer(applyFormat(data), start)
      start = stop
    }
    consumer(null, start)
  }

  /**
   * Sorts from the expression the table was opened on, so the keys replace an earlier sorting.
   */
  override fun sortBy(sortKeys: List<RowSorter.SortKey>): DSTableViewer {
    val sortedExpression = tableDataProvider.getSortingCommand(baseTableExpression, sortKeys, dataFrameInfo.columnNames,
                                                               dataFrameInfo.indexColumnNames.size)
    return DSTableDataRetrieverFromDataSource(tableDataProvider, tableCommandExecutor, sortedExpression, dataFrameInfo, format,
                                              staticData, baseTableExpression)
  }

  override fun getDimensionText(): String = "${nRows}x${nColumns}"

  /**
   * The format (such as "%.2f") applies to the float cells of the data columns.
   */
  private fun applyFormat(data: DSTableData): DSTableData {
    if (format == null || format == "%s") return data
    val indexWidth = dataFrameInfo.indexColumnNames.size
    return data.copy(cols = data.cols?.mapIndexed { j, col ->
      if (j < indexWidth) col
      else col.map { cell ->
        val text = cell as? String
        val number = text?.toDoubleOrNull()
        if (number != null && !number.isNaN() && text.any { it == '.' || it == 'e' || it == 'E' }) String.format(Locale.US, format, number) else cell
      }
    })
  }

  companion object {
    const val DEFAULT_CHUNK_SIZE: Int = 100
  }
}
