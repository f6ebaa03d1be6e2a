// Stand-in for the data grid's heatmap: numeric cells are coloured from blue (lowest) to red
// (highest), on one scale for the whole table or a scale per column.
package com.intellij.database.datagrid.color

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.table.TableResultView
import java.awt.Color
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

class TableHeatmapColorLayer private constructor(private val view: TableResultView) : DefaultTableCellRenderer() {
  private var perColumn = false

  fun setPerColumn(value: Boolean) {
    perColumn = value
    view.repaint()
  }

  /**
   * The colour of the cell, or null when it is not a number.
   */
  fun colorOf(row: Int, column: Int): Color? {
    val value = number(view.gridModel.getValueAt(row, column)) ?: return null
    val columns = if (perColumn) listOf(column) else (0 until view.gridModel.columnCount).toList()
    val values = columns.flatMap { c -> (0 until view.gridModel.rowCount).mapNotNull { number(view.gridModel.getValueAt(it, c)) } }
    val min = values.min()
    val max = values.max()
    val share = if (max > min) ((value - min) / (max - min)).toFloat() else 0.5f
    return Color(0.35f + 0.6f * share, 0.55f, 0.95f - 0.6f * share)
  }

  private fun number(value: Any?): Double? = value?.toString()?.toDoubleOrNull()?.takeIf { !it.isNaN() }

  override fun getTableCellRendererComponent(table: JTable, value: Any?, selected: Boolean, focused: Boolean, row: Int, column: Int): Component {
    val component = super.getTableCellRendererComponent(table, value, selected, focused, row, column)
    if (!selected) background = colorOf(row, table.convertColumnIndexToModel(column)) ?: table.background
    return component
  }

  companion object {
    @JvmStatic
    fun installOn(grid: DataGrid): TableHeatmapColorLayer? {
      val view = grid.resultView as? TableResultView ?: return null
      return TableHeatmapColorLayer(view).also { view.setDefaultRenderer(Any::class.java, it) }
    }
  }
}
