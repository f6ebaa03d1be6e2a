// Stand-in for the data grid's statistics header: each column's name with, in COMPACT mode, its
// first two statistics and, in DETAILED mode, all of them below it.
package com.intellij.database.run.ui.table.statisticsPanel

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnDescriptionStatistics
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import java.awt.Component
import java.awt.Dimension
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.border.MatteBorder
import javax.swing.table.JTableHeader
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableColumn

enum class StatisticsPanelMode { OFF, COMPACT, DETAILED }

abstract class StatisticsTableHeader(resultView: TableResultView) : JTableHeader(resultView.columnModel) {
  var mode: StatisticsPanelMode = StatisticsPanelMode.COMPACT
  private var statistics: Map<String, List<StatisticsDescriptionUnit>> = emptyMap()

  init {
    defaultRenderer = TableCellRenderer { _, value, _, _, _, _ -> JLabel(headerText(value.toString()), SwingConstants.CENTER).apply {
      border = MatteBorder(0, 0, 1, 1, java.awt.Color.LIGHT_GRAY)
    } }
  }

  fun setStatistics(columns: List<ColumnDescriptionStatistics>) {
    statistics = columns.associate { it.columnName to it.statistics }
    // A column is at least as wide as its statistics.
    for (column in columnModel.columns) column.preferredWidth = maxOf(column.preferredWidth, renderedSize(column).width)
    resizeAndRepaint()
  }

  private fun renderedSize(column: TableColumn): Dimension =
    defaultRenderer.getTableCellRendererComponent(table, column.headerValue, false, false, -1, column.modelIndex).preferredSize

  /**
   * As tall as the column with the most statistics.
   */
  override fun getPreferredSize(): Dimension = super.getPreferredSize().apply {
    height = maxOf(height, columnModel.columns.asSequence().maxOfOrNull { renderedSize(it).height } ?: 0)
  }

  /**
   * The statistics that the header shows under the column.
   */
  fun getShownStatistics(columnName: String): List<StatisticsDescriptionUnit> {
    val units = statistics[columnName] ?: return emptyList()
    return when (mode) {
      StatisticsPanelMode.OFF -> emptyList()
      StatisticsPanelMode.COMPACT -> units.take(2)
      StatisticsPanelMode.DETAILED -> units
    }
  }

  private fun headerText(columnName: String): String {
    val escape = { text: String -> text.replace("&", "&amp;").replace("<", "&lt;") }
    val lines = getShownStatistics(columnName).joinToString("") { "<br><small>${escape(it.name)}: ${escape(it.value)}</small>" }
    return "<html><center><b>${escape(columnName)}</b>$lines</center></html>"
  }
}
