package com.intellij.python.scientific.powerfuldataviewer

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.scientific.tables.TablesTestFixture
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.jetbrains.python.debugger.containerview.PyDataViewerModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PyDataViewerPowerfulPanelTest {
  private val python = TablesTestFixture.python(TablesTestFixture.DATA_FRAME_PROGRAM)

  private fun open(expression: String): PyDataViewerPowerfulPanel = onEdt {
    PyDataViewerPowerfulPanel(PyDataViewerModel(TablesTestFixture.project, python)).also { it.apply(expression, false) }
  }

  @Test
  fun `a DataFrame shows its columns and rows page by page, read as CSV and as HTML`() {
    for (csv in listOf("true", "false")) {
      System.setProperty("tables.command.slice.mode", csv)
      val grid = open("df").gridMutableStateFlow.value!! as DataGridImpl
      waitFor("the first page") { grid.model.rowCount == 100 }
      assertEquals(listOf("", "a", "b", "s", "n", "d"), onEdt { (0 until grid.model.columnCount).map { grid.model.getColumnName(it) } })
      assertEquals(listOf("3", "3", "0.75", "None", "4.5", "2024-01-04"), onEdt { grid.model.row(3) })
      assertEquals("NaN", onEdt { grid.model.getValueAt(7, 4) })
      onEdt { grid.hookUp.loader.loadNextPage(GridRequestSource(DataGridRequestPlace(grid))) }
      waitFor("the second page") { grid.model.rowCount == 100 && grid.model.getValueAt(0, 1) == "100" }
      assertEquals(listOf("199", "199", "49.75", "x199", "298.5", "2024-07-18"), onEdt { grid.model.row(99) })
    }
    System.clearProperty("tables.command.slice.mode")
  }
}
