// Stand-in for the data grid's model updaters: they set the model's columns, the hierarchical one
// with each column's path of names.
package com.intellij.database.run.ui.grid

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridListModel
import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel

open class GridModelUpdater(protected val model: GridListModel) {
  open fun setColumns(columns: List<GridColumn>) {
    model.hierarchyPaths = null
    model.setColumns(columns)
  }
}

/**
 * The leaves of the hierarchy name the last columns, in order; the columns before them keep their
 * own name.
 */
class HierarchicalGridStorageAndModelUpdater(model: GridListModel) : GridModelUpdater(model) {
  fun setColumns(columns: List<GridColumn>, root: HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode) {
    val leaves = root.leafPaths()
    val plain = columns.size - leaves.size
    model.hierarchyPaths = columns.mapIndexed { i, column -> if (i < plain) listOf(column.name) else leaves[i - plain] }
    model.setColumns(columns)
  }
}
