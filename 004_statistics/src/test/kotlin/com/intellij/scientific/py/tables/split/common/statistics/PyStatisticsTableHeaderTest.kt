/*
 * Opens grids on pandas and datasets objects and reads the statistics that the shown header
 * displays in each panel mode. It also checks that a click on such a header still sorts, and tests
 * how single describe values are formatted.
 */
package com.intellij.scientific.py.tables.split.common.statistics

import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import com.intellij.database.datagrid.DataGridImpl
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeaderDescriptionFormatting
import com.intellij.scientific.tables.TablesTestFixture.clickHeader
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.shownHeader
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.intellij.scientific.tables.settings.DSTablesSettingsState
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PyStatisticsTableHeaderTest {
  /**
   * The columns cover numbers, text with a missing value, a column that is all NaN, and datetimes
   * with a missing value.
   */
  private val python = python("""
    import pandas as pd
    from datasets import Dataset
    data = {'num': [1, 2, 3, 4], 'text': ['a', 'b', 'a', None], 'empty': [float('nan')] * 4,
            'when': pd.to_datetime(['2024-01-05', '2024-01-05', '2023-12-31', None])}
    df = pd.DataFrame(data)
    ds = Dataset.from_dict(data)
    ser = df['num']
  """)

  /**
   * The statistics under the column in the header that the grid's scroll pane shows, once they are there.
   */
  private fun statistics(grid: DataGridImpl, column: String): List<StatisticsDescriptionUnit> {
    // A lambda, so each call reads whichever header the grid shows at that moment.
    val header = { grid.shownHeader as? PyStatisticsTableHeader }
    val off = DSTablesSettingsState.instance.statisticsPanelsDefaultMode == StatisticsPanelMode.OFF
    // With the mode OFF no statistics ever load, so there is nothing to wait for. Otherwise the
    // num column having statistics signals that loading is done.
    waitFor("the statistics") { off || header()?.getShownStatistics("num")?.isNotEmpty() == true }
    return onEdt {
      // A header taller than two font lines is showing its statistics lines under the names.
      header()?.also { assertTrue(it.preferredSize.height > 2 * it.getFontMetrics(it.font).height, "the header shows its statistics' lines") }
        ?.getShownStatistics(column) ?: emptyList()
    }
  }

  @AfterEach
  fun switchOff() {
    // Restores the OFF mode, so no test inherits a statistics mode set here.
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.OFF
  }

  @Test
  fun `columns show pandas' statistics in the default mode, for a DataFrame, a Series and a Dataset`() {
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.DETAILED
    for (expression in listOf("df", "ds")) {
      val grid = openGrid(python, expression)
      // Values are cut to one decimal: std 1.29… shows as 1.3 and 25% 1.75 as 1.8.
      assertEquals(listOf("Count" to "4", "Mean" to "2.5", "Std" to "1.3", "Min" to "1.0", "25%" to "1.8", "50%" to "2.5",
                          "75%" to "3.3", "Max" to "4.0"), statistics(grid, "num").map { it.name to it.value })
      // The None is not counted. Top keeps its JSON quotes.
      assertEquals(listOf("Count" to "3", "Unique" to "2", "Top" to "\"a\"", "Freq" to "2"), statistics(grid, "text").map { it.name to it.value })
      // Every statistic of an all-NaN column except the count is NaN, so only Count is left.
      assertEquals(listOf("Count" to "0"), statistics(grid, "empty").map { it.name to it.value })
      assertEquals(listOf("Count" to "3", "Unique" to "2", "Top" to "\"2024-01-05T00:00:00.000\"", "Freq" to "2"),
                   statistics(grid, "when").map { it.name to it.value })
      // A click on the header that shows the statistics sorts the table.
      val num = grid.model.columns.indexOfFirst { it.name == "num" }
      grid.clickHeader(num)
      grid.clickHeader(num)
      waitFor("num descending in $expression") { grid.model.row(0).getOrNull(num) == "4" }
    }
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.COMPACT
    // The COMPACT mode keeps two statistics per column.
    assertEquals(2, statistics(openGrid(python, "ser"), "num").size)
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.OFF
    assertEquals(emptyList<StatisticsDescriptionUnit>(), statistics(openGrid(python, "df"), "num"))
  }

  @Test
  fun `statistics keep exponents, cut long text and leave out missing values and unnamed statistics`() {
    val names = mapOf("std" to "Std", "top" to "Top", "count" to "Count")
    val format = { name: String, raw: String -> PyStatisticsTableHeaderDescriptionFormatting.formatDescriptionPair(name, raw, setOf("count"), names)?.value }
    assertEquals("1.0E-5", format("std", "1.0E-5"))
    // Count is an integer statistic, so the quoted "12.0" becomes 12.
    assertEquals("12", format("count", "\"12.0\""))
    // A 51-character value is cut to 45 characters plus an ellipsis.
    assertEquals("x".repeat(45) + "\u2026", format("top", "x".repeat(51)))
    assertNull(format("std", "NaN"))
    assertNull(format("top", "null"))
    // A name missing from the names map gives no statistic.
    assertNull(format("dtype", "3"))
    assertTrue(format("std", "0.123456")!! == "0.1")
  }
}
