package com.intellij.scientific.tables

data class DSTableData(val id: DataId,
                       /**
                        * Data is presented as a list of columns. Each column is a list of cells.
                        * So value in the i-th row and j-th column is `cols[j][i]`
                        */
                       val cols: List<List<Any?>>? = null) {
  /**
   * Only a null cols counts as empty; an empty column list does not.
   */
  fun isEmpty(): Boolean = cols == null
}
