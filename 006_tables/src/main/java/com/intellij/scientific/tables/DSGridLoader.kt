/*
 * Loads rows from a DSTableViewer into a paged data grid. Both load and loadAfterTransformations
 * go through internalLoad. internalLoad first pushes any changed grid sorting into the viewer. It
 * then starts a background task that asks the viewer for rows in chunks and applies each chunk on
 * the EDT, adding rows and setting columns when needed. setViewer has to be called before loading
 * does anything, because internalLoad returns early while viewer is null.
 */
package com.intellij.scientific.tables

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridLoaderBase
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel
import com.intellij.database.datagrid.MultiPageModel
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.run.ui.grid.GridModelUpdater
import com.intellij.database.run.ui.grid.HierarchicalGridStorageAndModelUpdater
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.scientific.tables.api.DSTableViewer
import javax.swing.RowSorter
import javax.swing.SortOrder
import kotlin.math.max

open class DSGridLoader(hookUp: GridDataHookUpBase<GridRow, GridColumn>,
                   pageModel: MultiPageModel<GridRow, GridColumn>,
                   modelUpdater: GridModelUpdater,
                   viewer: DSTableViewer? = null) : GridLoaderBase(hookUp, pageModel, modelUpdater) {

    var viewer: DSTableViewer? = viewer
        private set

    /**
     * Unless the viewer loads the full table, the page size becomes nRows so one page holds every
     * row; the total row count is set to nRows in both cases.
     */
    fun setViewer(v: DSTableViewer) {
      viewer = v
      if (!v.loadFullTable) {
        pageModel.pageSize = v.nRows
      }
      pageModel.setTotalRowCount(v.nRows, true)
    }

    override fun load(source: GridRequestSource, offset: Int) {
      internalLoad(source, offset, false)
    }

  private fun internalLoad(source: GridRequestSource, offset: Int, isLoadForTransformations: Boolean) {
    applySorting()
    val viewer = viewer ?: return
    viewer.setChunkSize(pageModel.pageSize)
    val positiveOffset = getPositiveOffset(offset)
    val count = getCount(positiveOffset)
    // Read and updated only inside the EDT callbacks, so each chunk starts where the previous one
    // ended; with positiveOffset 100 and two 50-row chunks, the rows start at 100 and then 150.
    var rowsLoaded: Int = 0

    ProgressManager.getInstance().run(object : Task.Backgroundable(hookUp.project, DSTableBundle.message("ds.table.loading.remaining.values")) {
      override fun run(indicator: ProgressIndicator) {
        loadingStarted(offset)
        // each chunk is applied on the EDT; a null chunk marks the end of loading
        viewer.loadInChunks(indicator, positiveOffset, count) { data, _ ->
          ApplicationManager.getApplication().invokeLater {
            if (data != null) {
              val rows = createRows(data, positiveOffset + rowsLoaded)
              // A transformation reload resets columns on its first chunk, not only when the model
              // has none.
              if (hookUp.dataModel.columnCount == 0 || (isLoadForTransformations && rowsLoaded == 0)) {
                setColumns(viewer, rows, positiveOffset)
              }
              rowsLoaded += addRows(rows, rowsLoaded)
            }
            else {
              // If loading ended before any chunk set the columns, they are built from the viewer
              // with an empty row list.
              if (hookUp.dataModel.columnCount == 0) {
                setColumns(viewer, emptyList(), positiveOffset)
              }
              afterLastRowAdded(rowsLoaded, source)
            }
          }
        }
      }
    })
  }

    private fun applySorting() {
      val currentViewer = viewer ?: return
      // The ordering is read before and after apply, so the viewer is re-sorted only when the
      // applied ordering really changed.
      val oldAppliedOrdering = hookUp.sortingModel?.appliedOrdering

      hookUp.sortingModel?.apply()
      val newAppliedOrdering = hookUp.sortingModel?.appliedOrdering
      if (oldAppliedOrdering == newAppliedOrdering) return
      // Each ordering becomes a Swing sort key on its column number; types other than ASC and DESC
      // are dropped, and a null ordering gives an empty list.
      val newSorting: List<RowSorter.SortKey> = newAppliedOrdering?.mapNotNull { order ->
        when (order.order) {
          RowSortOrder.Type.ASC -> RowSorter.SortKey(order.column.asInteger(), SortOrder.ASCENDING)
          RowSortOrder.Type.DESC -> RowSorter.SortKey(order.column.asInteger(), SortOrder.DESCENDING)
          else -> null
        }
      } ?: emptyList()
      // sortBy returns a viewer, which replaces the stored one and is used by the load that
      // follows.
      viewer = currentViewer.sortBy(newSorting)
    }

    fun loadAfterTransformations(source: GridRequestSource) {
      // setColumns stores pageStart as offset + 1, so this recovers the current page's offset,
      // kept at 0 or above; for example, pageStart 51 gives offset 50.
      val offset = max(0, pageModel.pageStart - 1)
      internalLoad(source, offset, true)
    }

    fun setColumns(v: DSTableViewer, rows: List<GridRow?>, offset: Int) {
      // The start is one past the end, so the page holds no rows until they are added; offset 50
      // gives start 51 and end 50.
      pageModel.setPageStart(offset + 1)
      pageModel.setPageEnd(offset)
      val columns: MutableList<GridColumn> = createColumns(v, rows)
      // Hierarchical updaters also get the viewer's hierarchyRoot, used as the tree of column
      // names.
      if (modelUpdater is HierarchicalGridStorageAndModelUpdater) {
        (modelUpdater as HierarchicalGridStorageAndModelUpdater).setColumns(columns, v.hierarchyRoot as HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode)
      }
      else {
        modelUpdater.setColumns(columns)
      }
    }
}
