/*
 * Base table backed by a database DataGrid and a DSGridLoader. The grid supplies the component,
 * the disposable and appearance settings. The loader holds the current viewer and fetches pages.
 * updateData installs a viewer and then requests the first page, so the viewer and both derived
 * properties reflect whatever viewer was set last.
 */
package com.intellij.scientific.tables.panel

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridWithNestedTables
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.tables.DSGridLoader
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource
import com.intellij.scientific.tables.api.DSTableViewer

import javax.swing.JComponent

abstract class DSTableImpl(val grid: DataGrid, val loader: DSGridLoader) : DSTable {
  /**
   * The grid doubles as the table's disposable, so disposing the table disposes the grid.
   */
  override val component: JComponent get() = grid.panel.component
  override val disposable: Disposable get() = grid

  override fun updateData(commandText: String, viewer: DSTableViewer): ActionCallback {
    // The viewer is set before the load, so the first page is loaded for the new viewer.
    this.loader.setViewer(viewer)
    val source = GridRequestSource(DataGridRequestPlace(grid))
    this.loader.loadFirstPage(source)
    // The callback belongs to the request source passed to the loader, so it tracks that load.
    return source.getActionCallback()
  }

  override fun setVisibleRowCount(v: Int) {
    grid.appearance.setResultViewVisibleRowCount(v)
  }

  override fun addDataProvider(dataProvider: DataProvider) {
    GridUtil.addDataProvider(grid, dataProvider)
  }

  override val viewer: DSTableViewer?
    get() = this.loader.viewer

  /**
   * Null when no viewer is set or the viewer does not implement the retriever interface.
   */
  val tableDataRetrieverFromDataSource: DSTableDataRetrieverFromDataSource?
    get() = viewer as? DSTableDataRetrieverFromDataSource

  override fun getDimensionsText(viewer: DSTableViewer): @NlsSafe String? {
    // For a static nested table, the size comes from the grid's model rather than the viewer. For
    // example, 3 rows and 5 columns give "3x5".
    if (grid is DataGridWithNestedTables && grid.isNestedTableStatic) {
      val model: GridModel<GridRow?, GridColumn?> = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
      return "${model.getRowCount()}x${model.getColumnCount()}"
    }
    return viewer.getDimensionText()
  }
}
