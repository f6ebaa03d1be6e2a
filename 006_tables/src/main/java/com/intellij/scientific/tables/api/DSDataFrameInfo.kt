package com.intellij.scientific.tables.api

/**
 * What a table looks like: its type, its dimensions, the names of its index and data columns, and
 * for multi-level columns each column's names from the top level down.
 */
class DSDataFrameInfo(
  val columnNames: List<String>,
  val indexColumnNames: List<String> = emptyList(),
  val columnTypes: List<String> = emptyList(),
  val shape: String? = null,
  val columnLevels: List<List<String>>? = null,
) {
  var tableType: DSTableDataType? = null
  var rows: Int = 0
  var columns: Int = columnNames.size
}
