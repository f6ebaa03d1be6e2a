/*
 * Lets the data grid sort a table through its viewer. Sorting is offered only when a viewer exists
 * and loads the full table. The grid must also be top-level, or not a nested-table model at all.
 * Additive multi-column sorting is allowed, and no applied-sorting text is shown.
 */
package com.intellij.scientific.tables

import com.intellij.database.datagrid.AbstractGridSortingModel
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridModelWithNestedTables
import com.intellij.database.datagrid.GridRow
import com.intellij.scientific.tables.api.DSTableViewer

class DSSortingModel(private val gridModel: GridModel<GridRow, GridColumn>? = null,
                          private val getViewer: () -> DSTableViewer?) : AbstractGridSortingModel<GridRow, GridColumn>({ null }) {

  override fun getAppliedSortingText(): String = ""

  override fun isSortingEnabled(): Boolean {
    val viewer = getViewer()
    return viewer != null && viewer.loadFullTable && ((gridModel as? GridModelWithNestedTables)?.isTopLevelGrid ?: true)
  }

  override fun supportsAdditiveSorting(): Boolean = true
}
