/*
 * Runs the launcher end to end. It writes a small pandas program to a temp file and calls main
 * with the file path and a variable name. It then waits for a showing frame titled "Data View:
 * <name>". For df it checks the grid's columns, one row and the toolbar buttons. An undefined name
 * must open a window whose label starts with NameError.
 */
package com.intellij.idea

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.python.scientific.powerfuldataviewer.PyDataViewerPowerfulPanel
import com.intellij.scientific.tables.TablesTestFixture
import com.intellij.scientific.tables.TablesTestFixture.allComponents
import com.intellij.scientific.tables.TablesTestFixture.findComponent
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import java.awt.Frame
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LauncherTest {
  /**
   * The fixture's project is read in the initializer, before the program is written and before any
   * test calls main; the frame has a None in float column b and in string column s.
   */
  private val program = File.createTempFile("prog", ".py").apply {
    TablesTestFixture.project
    writeText("import pandas as pd\ndf = pd.DataFrame({'a': [1, 2, 3], 'b': [0.5, None, 2.25], 's': ['x', 'y', None]})\n")
  }

  private fun start(variable: String): Frame {
    main(arrayOf(program.path, variable))
    // The window appears after main returns, so the test polls for a showing frame with that exact
    // title.
    waitFor("the window of $variable") { Frame.getFrames().any { it.isShowing && it.title == "Data View: $variable" } }
    // If several showing frames match, the last one returned is used.
    return onEdt { Frame.getFrames().last { it.isShowing && it.title == "Data View: $variable" } }
  }

  @Test
  fun `the start opens the variable in the data viewer with the toolbar's actions, or shows the error`() {
    val frame = start("df")
    val panel = onEdt { frame.findComponent(PyDataViewerPowerfulPanel::class.java)!! }
    waitFor("the rows") { (panel.gridMutableStateFlow.value as? DataGridImpl)?.model?.rowCount == 3 }
    val grid = panel.gridMutableStateFlow.value as DataGridImpl
    // Column 0 is the unnamed index column; row 2 is index 2 with a=3, b=2.25 and s=None, giving
    // "2", "3", "2.25", "None".
    assertEquals(listOf("", "a", "b", "s") to listOf("2", "3", "2.25", "None"),
                 onEdt { (0 until 4).map { grid.model.getColumnName(it) } to grid.model.row(2) })
    assertTrue(onEdt { frame.allComponents().filterIsInstance<AbstractButton>().map { it.text }.containsAll(listOf("Table", "Format", "Settings")) })

    // The program never defines this name, so the evaluation fails and the error appears in a
    // label starting with the Python exception name.
    start("missing")
    waitFor("the error") { Window.getWindows().any { it.isShowing && it.allComponents().any { c -> (c as? JLabel)?.text?.startsWith("NameError") == true } } }
  }
}
