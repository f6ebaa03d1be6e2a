// Stand-in for the data grid's table view: a JTable on the grid's model; a header click asks the
// grid to sort (Shift adds to the sorting), whatever header the table has; the enclosing scroll pane
// shows the header that the table is given.
package com.intellij.database.run.ui.table

import com.intellij.database.datagrid.GridListModel
import com.intellij.database.datagrid.ResultView
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.table.JTableHeader

class TableResultView(val gridModel: GridListModel, private val onHeaderClick: (Int, Boolean) -> Unit) : JTable(gridModel), ResultView {
  val localFilterState: LocalFilterState = LocalFilterState()
  override val component: JComponent get() = this
  private val headerClicks = object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
      val column = columnAtPoint(e.point).takeIf { it >= 0 } ?: return
      onHeaderClick(convertColumnIndexToModel(column), e.modifiersEx and InputEvent.SHIFT_DOWN_MASK != 0)
    }
  }

  init {
    autoResizeMode = AUTO_RESIZE_OFF
    setTableHeader(tableHeader)
  }

  /**
   * The header's tooltip of a column is its type.
   */
  override fun createDefaultTableHeader(): JTableHeader = object : JTableHeader(columnModel) {
    override fun getToolTipText(event: MouseEvent): String? =
      columnAtPoint(event.point).takeIf { it >= 0 }?.let { gridModel.columns.getOrNull(convertColumnIndexToModel(it))?.typeName }
  }

  override fun setTableHeader(tableHeader: JTableHeader?) {
    @Suppress("SENSELESS_COMPARISON")
    if (headerClicks != null) {
      this.tableHeader?.removeMouseListener(headerClicks)
      tableHeader?.addMouseListener(headerClicks)
    }
    super.setTableHeader(tableHeader)
    configureEnclosingScrollPane()
  }

  /**
   * Whether the table offers filtering its rows by a column's values.
   */
  class LocalFilterState {
    var isEnabled: Boolean = true
  }
}
