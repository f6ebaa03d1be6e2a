/*
 * Helpers that look up or build the inspections controller kept as user data on a grid, and that
 * place the inspections popup near the table's top-right corner.
 */
package com.intellij.scientific.py.tables.inspections.utils

import com.intellij.database.datagrid.DataGrid
import com.intellij.scientific.py.tables.inspections.InspectionsController
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import java.awt.Point

object TableInspectionsUtils {
  private const val DEFAULT_HEIGHT_DELTA = 15

  fun findInspectionsController(grid: DataGrid): InspectionsController? {
    return grid.getUserData(InspectionsController.PY_TABLES_INSPECTIONS_CONTROLLER)
  }

  /**
   * Returns null when the table has no data-source retriever, or when no controller exists yet and
   * the retriever has no command executor. This function returns a newly built controller but does
   * not store it on the grid itself.
   */
  fun getOrCreateInspectionsController(table: DSTableImpl): InspectionsController? {
    val retriever = table.tableDataRetrieverFromDataSource ?: return null
    return findInspectionsController(table.grid) ?: run {
      val commandExecutor = retriever.tableCommandExecutor ?: return null
      val project = table.grid.project
      InspectionsController(commandExecutor, project, table.grid, retriever.currentTableExpression, retriever.nRows)
    }
  }

  /**
   * The x coordinate is the table width minus the larger of the popup's preferred and minimum
   * widths, so an 800-pixel table with a 300-pixel popup gives x = 500. The y coordinate is the
   * height of the grid's top component, or 15 when there is none.
   */
  fun computeRelativePoint(grid: DataGrid, table: DSTableImpl, popup: AbstractPopup): RelativePoint {
    val heightDelta = grid.panel.topComponent?.height ?: DEFAULT_HEIGHT_DELTA
    val widthDelta = maxOf(popup.preferredContentSize.width, popup.minimumSize.width)
    val relativePointCoordinates = Point(table.component.size.width - widthDelta, heightDelta)
    return RelativePoint(table.component, relativePointCoordinates)
  }
}
