package com.intellij.scientific.tables

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridImpl
import com.intellij.database.datagrid.GridListModel
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.python.scientific.powerfuldataviewer.PyDataViewerPowerfulPanel
import com.jetbrains.python.debugger.containerview.PyDataViewerModel
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import com.intellij.idea.PluginHost
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyDebugProcess
import java.io.File
import java.nio.file.Files
import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import javax.swing.table.JTableHeader

/**
 * The program as the launcher starts it: the descriptor loaded into a project, and a Python process
 * running a program; settings go to a folder of their own.
 */
object TablesTestFixture {
  val project: Project by lazy {
    System.setProperty("idea.config.path", Files.createTempDirectory("ds-tables-config").toString())
    PluginHost.openProject()
  }

  const val DATA_FRAME_PROGRAM: String = """
import pandas as pd
import numpy as np
df = pd.DataFrame({'a': range(300), 'b': np.arange(300) / 4, 's': ['x%d' % i for i in range(300)],
                   'n': [None if i % 7 == 0 else i * 1.5 for i in range(300)],
                   'd': pd.date_range('2024-01-01', periods=300)})
df.loc[3, 's'] = None
"""

  fun python(program: String): PyDebugProcess {
    project
    val file = File.createTempFile("prog", ".py").apply { writeText(program.trimIndent()) }
    return PyDebugProcess(file)
  }

  fun <T> onEdt(block: () -> T): T {
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!onEdt(condition)) {
      check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
      Thread.sleep(50)
    }
  }

  fun showInWindow(component: Component): JFrame = onEdt { JFrame().apply { contentPane.add(component); setSize(900, 600); isVisible = true } }

  /**
   * Opens the expression in a data viewer panel in a window, as the launcher does, and waits for its first rows.
   */
  fun openGrid(python: PyDebugProcess, expression: String): DataGridImpl {
    val panel = onEdt { PyDataViewerPowerfulPanel(PyDataViewerModel(project, python)).also { showInWindow(it); it.apply(expression, false) } }
    return panel.loadedGrid(expression)
  }

  /**
   * The panel's grid of the expression, once its first rows are there.
   */
  fun PyDataViewerPowerfulPanel.loadedGrid(expression: String): DataGridImpl {
    val grid = gridMutableStateFlow.value as DataGridImpl
    waitFor("the rows of $expression") { grid.model.rowCount > 0 && grid.model.rowCount == minOf(100, grid.hookUp.pageModel.totalRowCount) }
    return grid
  }

  /**
   * The header that the grid's scroll pane shows.
   */
  val DataGridImpl.shownHeader: JTableHeader
    get() = (SwingUtilities.getAncestorOfClass(JScrollPane::class.java, resultView.component) as JScrollPane).columnHeader.view as JTableHeader

  /**
   * Clicks the shown header of the grid's column, with Shift when [shift].
   */
  fun DataGridImpl.clickHeader(column: Int, shift: Boolean = false) = onEdt {
    val x = (resultView as TableResultView).getCellRect(0, column, true).centerX.toInt()
    shownHeader.dispatchEvent(MouseEvent(shownHeader, MouseEvent.MOUSE_CLICKED, 0L, if (shift) InputEvent.SHIFT_DOWN_MASK else 0, x, 5, 1, false))
  }

  /**
   * The first component of the type in the container or below it.
   */
  fun <T> Container.findComponent(type: Class<T>): T? = allComponents().filterIsInstance(type).firstOrNull()

  fun Container.allComponents(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.allComponents() ?: emptyList()) }

  fun <T> findShowing(type: Class<T>): T? = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { it.findComponent(type) }

  /**
   * An action event whose data context is the grid's, as its toolbar gives.
   */
  fun DataGrid.actionEvent(): AnActionEvent = AnActionEvent(DataManager.getDataContext(panel.component), Presentation(), "test")

  val DataGrid.model: GridListModel get() = (this as DataGridImpl).hookUp.dataModel

  fun GridListModel.row(i: Int): List<Any?> = if (i < rowCount) (0 until columnCount).map { getValueAt(i, it) } else emptyList()
}
