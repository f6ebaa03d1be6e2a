package com.intellij.scientific.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.scientific.tables.api.DSTableViewer

/**
 * Turns the column-wise chunk into grid rows; the first row gets the number [offset].
 */
fun createRows(data: DSTableData, offset: Int): List<GridRow> {
  val cols = data.cols ?: return emptyList()
  val rowCount = cols.maxOfOrNull { it.size } ?: 0
  return (0 until rowCount).map { i -> GridRow(offset + i, Array(cols.size) { j -> cols[j].getOrNull(i) }) }
}

/**
 * The index columns come first, then the data columns, each with its type where the viewer knows it.
 */
fun createColumns(v: DSTableViewer, rows: List<GridRow?>): MutableList<GridColumn> {
  val info = v.dataFrameInfo
  val names = (info?.indexColumnNames ?: emptyList()) + (info?.columnNames ?: emptyList())
  val indexWidth = info?.indexColumnNames?.size ?: 0
  val width = maxOf(names.size, rows.firstOrNull()?.values?.size ?: 0)
  return (0 until width).mapTo(mutableListOf()) { i ->
    GridColumn(i, names.getOrElse(i) { "" }, info?.columnTypes?.getOrNull(i - indexWidth))
  }
}
