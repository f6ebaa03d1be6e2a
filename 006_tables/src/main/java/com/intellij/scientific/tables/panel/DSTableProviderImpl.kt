/*
 * Builds a data grid wired to a loader and a sorting model, and wraps it as a table with
 * statistics. The hook-up is created first, and its data model feeds the chosen model updater. The
 * loader is then set back on the hook-up, and the sorting model is given a way to reach the
 * loader's viewer. The grid is built only after all of these are in place.
 */
package com.intellij.scientific.tables.panel

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridRow
import com.intellij.database.run.ui.grid.GridModelUpdater
import com.intellij.database.run.ui.grid.HierarchicalGridStorageAndModelUpdater
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.scientific.tables.DSGridLoader
import com.intellij.scientific.tables.DSSortingModel
import com.intellij.scientific.tables.api.DSPanelInfo

object DSTableProviderImpl : DSTableProvider {
  override fun createTable(project: Project, panelInfo: DSPanelInfo?, enableHierarchicalSupport: Boolean): DSTableWithStatistics {
    val hookUp = GridDataHookUpBase<GridRow, GridColumn>(project)
    // The flag only picks which updater class writes into the hook-up's data model; both share
    // that same model.
    val modelUpdater = if (enableHierarchicalSupport) HierarchicalGridStorageAndModelUpdater(hookUp.dataModel) else GridModelUpdater(hookUp.dataModel)
    val loader = DSGridLoader(hookUp, hookUp.pageModel, modelUpdater)
    hookUp.loader = loader
    // The lambda reads loader.viewer at each call, so the sorting model sees whatever viewer the
    // loader holds later, not the one it held at creation.
    hookUp.sortingModel = DSSortingModel(hookUp.dataModel) { loader.viewer }
    val grid = DataGridImpl(hookUp)
    // Without panel info the grid is registered with no disposable, so the caller decides when it
    // is disposed.
    panelInfo?.let { Disposer.register(it.disposable, grid) }
    return DSTableWithStatistics(grid, loader)
  }
}
