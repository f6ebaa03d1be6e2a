package com.intellij.scientific.py.tables.split.common.statistics

import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.scientific.py.tables.panel.statistics.PyStatisticsTableHeaderDescriptionFormatting
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.intellij.scientific.tables.settings.DSTablesSettingsState
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PyStatisticsTableHeaderTest {
  private val python = python("""
    import pandas as pd
    from datasets import Dataset
    data = {'num': [1, 2, 3, 4], 'text': ['a', 'b', 'a', None], 'empty': [float('nan')] * 4}
    df = pd.DataFrame(data)
    ds = Dataset.from_dict(data)
  """)

  private fun statistics(expression: String, column: String): List<StatisticsDescriptionUnit> {
    val view = openGrid(python, expression).resultView as TableResultView
    val header = { view.tableHeader as? PyStatisticsTableHeader }
    val off = DSTablesSettingsState.instance.statisticsPanelsDefaultMode == StatisticsPanelMode.OFF
    waitFor("the statistics of $expression") { off || header()?.getShownStatistics("num")?.isNotEmpty() == true }
    return onEdt { header()?.getShownStatistics(column) ?: emptyList() }
  }

  @AfterEach
  fun switchOff() {
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.OFF
  }

  @Test
  fun `columns show pandas' statistics in the default mode, for a DataFrame and a Dataset`() {
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.DETAILED
    for (expression in listOf("df", "ds")) {
      assertEquals(listOf("Count" to "4", "Mean" to "2.5", "Std" to "1.3", "Min" to "1.0", "25%" to "1.8", "50%" to "2.5",
                          "75%" to "3.3", "Max" to "4.0"), statistics(expression, "num").map { it.name to it.value })
      assertEquals(listOf("Count" to "3", "Unique" to "2", "Top" to "\"a\"", "Freq" to "2"), statistics(expression, "text").map { it.name to it.value })
      assertEquals(listOf("Count" to "0"), statistics(expression, "empty").map { it.name to it.value })
    }
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.COMPACT
    assertEquals(2, statistics("df", "num").size)
    DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.OFF
    assertEquals(emptyList<StatisticsDescriptionUnit>(), statistics("df", "num"))
  }

  @Test
  fun `statistics keep exponents, cut long text and leave out missing values and unnamed statistics`() {
    val names = mapOf("std" to "Std", "top" to "Top", "count" to "Count")
    val format = { name: String, raw: String -> PyStatisticsTableHeaderDescriptionFormatting.formatDescriptionPair(name, raw, setOf("count"), names)?.value }
    assertEquals("1.0E-5", format("std", "1.0E-5"))
    assertEquals("12", format("count", "\"12.0\""))
    assertEquals("x".repeat(45) + "\u2026", format("top", "x".repeat(51)))
    assertNull(format("std", "NaN"))
    assertNull(format("top", "null"))
    assertNull(format("dtype", "3"))
    assertTrue(format("std", "0.123456")!! == "0.1")
  }
}
