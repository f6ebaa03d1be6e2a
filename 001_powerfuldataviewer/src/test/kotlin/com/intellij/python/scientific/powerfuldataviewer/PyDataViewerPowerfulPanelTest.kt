/*
 * Drives the data viewer panel against a live Python process from the test fixture. The first
 * class opens df through apply and checks the columns, types, cells and paging under both values
 * of the slice-mode property. The second class works through the slicing field and Enter, and also
 * covers the format popup, heatmap colours, the error balloon and usage events. It also checks the
 * show and hide actions, the got-it hint and the documentation action. Two panels share the stored
 * format and the stored slicing-row flag, and the AfterEach method clears the remember flag
 * between tests.
 */
package com.intellij.python.scientific.powerfuldataviewer

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.scientific.tables.TablesTestFixture
import com.intellij.scientific.tables.TablesTestFixture.loadedGrid
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.showInWindow
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.jetbrains.python.debugger.containerview.PyDataViewerModel
import com.intellij.database.datagrid.color.TableHeatmapColorLayer
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.ide.DataManager
import com.intellij.internal.statistic.eventLog.FeatureUsageLog
import com.intellij.scientific.tables.TablesTestFixture.actionEvent
import com.intellij.scientific.tables.TablesTestFixture.allComponents
import com.intellij.scientific.tables.TablesTestFixture.findComponent
import com.intellij.ide.util.PropertiesComponent
import org.junit.jupiter.api.AfterEach
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY
import com.jetbrains.python.debugger.PyDebugProcess
import java.awt.BorderLayout
import java.awt.Window
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.python.scientific.powerfuldataviewer.actions.DataViewHideSlicingPanelAction
import com.intellij.python.scientific.powerfuldataviewer.actions.DataViewOpenSlicingDocumentationAction
import org.junit.jupiter.api.Assertions.assertFalse
import java.awt.event.KeyEvent
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PyDataViewerPowerfulPanelTest {
  private val python = TablesTestFixture.python(TablesTestFixture.DATA_FRAME_PROGRAM)

  private fun open(expression: String): PyDataViewerPowerfulPanel = onEdt {
    PyDataViewerPowerfulPanel(PyDataViewerModel(TablesTestFixture.project, python)).also { it.apply(expression, false) }
  }

  @Test
  fun `a DataFrame shows its columns and rows page by page, read as CSV and as HTML`() {
    // Each pass sets the mode property and opens a fresh panel; both read paths the test name
    // mentions must give identical cells.
    for (csv in listOf("true", "false")) {
      System.setProperty("tables.command.slice.mode", csv)
      val grid = open("df").gridMutableStateFlow.value!! as DataGridImpl
      // A page holds 100 rows, so a row count of 100 means the first page is in.
      waitFor("the first page") { grid.model.rowCount == 100 }
      // The index column comes first with an empty name; the next assertion shows it has no type
      // name (null).
      assertEquals(listOf("", "a", "b", "s", "n", "d"), onEdt { (0 until grid.model.columnCount).map { grid.model.getColumnName(it) } })
      assertEquals(listOf(null, "int64", "float64", "object", "float64", "datetime64[ns]"), grid.model.columns.map { it.typeName })
      assertEquals(listOf("3", "3", "0.75", "None", "4.5", "2024-01-04"), onEdt { grid.model.row(3) })
      // Row 7, column 4 (n) is a missing float and reads NaN, while a missing string in column s
      // reads None.
      assertEquals("NaN", onEdt { grid.model.getValueAt(7, 4) })
      // Requests the next page the way the grid itself would; the row count stays 100, so the wait
      // instead checks that row 0's column a is now 100.
      onEdt { grid.hookUp.loader.loadNextPage(GridRequestSource(DataGridRequestPlace(grid))) }
      waitFor("the second page") { grid.model.rowCount == 100 && grid.model.getValueAt(0, 1) == "100" }
      // Row 99 of the second page is index 199.
      assertEquals(listOf("199", "199", "49.75", "x199", "298.5", "2024-07-18"), onEdt { grid.model.row(99) })
    }
    // Cleared so the mode does not carry into other tests.
    System.clearProperty("tables.command.slice.mode")
  }
}

class PyDataViewerPowerfulPanelViewingTest {
  /**
   * ser is a Series built from df's column a, giving a one-column table.
   */
  private val python = TablesTestFixture.python(TablesTestFixture.DATA_FRAME_PROGRAM + "\nser = df['a'] * 2\n")

  private fun panel(): PyDataViewerPowerfulPanel = onEdt { PyDataViewerPowerfulPanel(PyDataViewerModel(TablesTestFixture.project, python)) }

  /**
   * Calls the field's key listeners directly with an Enter press, so no keyboard focus is needed.
   */
  private fun pressEnter(panel: PyDataViewerPowerfulPanel) {
    val field = panel.slicingTextField.editor.contentComponent
    field.keyListeners.forEach { it.keyPressed(KeyEvent(field, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n')) }
  }

  /**
   * The text is set and Enter pressed in separate EDT calls; loadedGrid then waits for the grid of
   * that expression.
   */
  private fun openIn(panel: PyDataViewerPowerfulPanel, expression: String): DataGridImpl {
    onEdt { panel.slicingValueFromUI = expression }
    onEdt { pressEnter(panel) }
    return panel.loadedGrid(expression)
  }

  @Test
  fun `slicing, the format popup, the error balloon, colours, dimensions and usage events`() {
    // The event log is global, so it is emptied before this panel logs anything.
    FeatureUsageLog.events.clear()
    val panel = panel()
    showInWindow(panel)
    val sliced = openIn(panel, "df[df.a > 3].head(1)")
    // The first row with a > 3 is index 4: a=4, b=1.0, s=x4, n=6.0.
    assertEquals(listOf("4", "4", "1.0", "x4", "6.0", "2024-01-05"), onEdt { sliced.model.row(0) })
    val series = openIn(panel, "ser")
    assertEquals(listOf("", "a") to listOf("1", "2"), onEdt { (0..1).map { series.model.getColumnName(it) } to series.model.row(1) })
    val table = onEdt { DataManager.getDataContext(series.panel.component).getData(DS_TABLE_DATA_KEY)!! }
    assertEquals("300x1", table.getDimensionsText(table.viewer!!))
    // distinct folds repeats, so exactly these two event kinds must appear.
    assertEquals(listOf("table.info.loaded", "table.data.loaded"), FeatureUsageLog.events.map { it.eventId }.distinct())
    // duration_ms is removed because it differs between runs.
    assertEquals(mapOf("plugin" to "com.intellij.scientific.ds.tables", "table_type" to "PANDAS_SERIES", "data_accessor" to PyDebugProcess::class.java.name,
                       "table_rows_count" to 512, "table_cols_count" to 1), FeatureUsageLog.events.last { it.eventId == "table.info.loaded" }.data - "duration_ms")

    // The popup's text field, checkbox and OK button are then driven directly instead of by input
    // events.
    val popup = onEdt { panel.createFormattingPopUp().also { it.showInCenterOf(panel) } }
    onEdt {
      popup.content.findComponent(JTextField::class.java)!!.text = "%.2f"
      popup.content.findComponent(JCheckBox::class.java)!!.isSelected = true
      popup.content.findComponent(JButton::class.java)!!.doClick()
    }
    // The grid is read again after OK, since the panel may hold a new one.
    val formatted = panel.gridMutableStateFlow.value as DataGridImpl
    waitFor("the formatted floats") { formatted.model.rowCount > 0 && formatted.model.getValueAt(1, 0) == "1" }
    // A second panel checks that the remembered format carries over: its format field already
    // reads %.2f before anything loads.
    val next = panel()
    onEdt { next.slicingValueFromUI = "df" }
    assertEquals("%.2f", next.formatValueFromUI)
    val frame = openIn(next, "df")
    // Under %.2f, column n shows 1.50, while b still reads 0.25.
    waitFor("the formatted DataFrame") { frame.model.row(1) == listOf("1", "1", "0.25", "x1", "1.50", "2024-01-02") }

    // The table's default renderer is the heatmap layer, so colours can be read per cell.
    val heatmap = onEdt { frame.resultView.component.let { it as TableResultView }.getDefaultRenderer(Any::class.java) as TableHeatmapColorLayer }
    // Numeric column a gets less red at row 0 than at row 99, and string column s (column 3) gets
    // no colour at all.
    onEdt { assertTrue(heatmap.colorOf(0, 1)!!.red < heatmap.colorOf(99, 1)!!.red && heatmap.colorOf(0, 3) == null) }

    // An unclosed bracket makes Python report a SyntaxError, which must show up in a label of some
    // showing window.
    onEdt { panel.slicingValueFromUI = "df[" }
    onEdt { pressEnter(panel) }
    assertTrue(onEdt { Window.getWindows().any { it.isShowing && it.allComponents().any { label -> (label as? JLabel)?.text?.startsWith("SyntaxError") == true } } })
  }

  @Test
  fun `the empty tab, the slicing row's actions, its documentation and the 'got it' hint`() {
    val empty = panel()
    // Before anything loads, the panel shows the placeholder label and its slicing row.
    assertTrue(onEdt { empty.allComponents().any { it is JLabel && it.text == "Nothing to show" } && empty.topToolbar!!.isVisible })
    val frame = showInWindow(empty)
    // Loading df hides the row, as the assertion below checks, so Show becomes available.
    val grid = openIn(empty, "df")
    // A fresh event is made each time from the grid's data context, which provides the panel.
    val event = { grid.actionEvent() }
    val show = ActionManager.getInstance().getAction("DataViewShowSlicingPanelAction")!!
    assertFalse(onEdt { empty.topToolbar!!.isVisible })
    assertTrue(onEdt { event().also { show.update(it) }.presentation.isVisible })
    onEdt { show.actionPerformed(event()) }
    assertTrue(onEdt { empty.topToolbar!!.isVisible && PyDataViewerPowerfulPanel.isNewSlicingPanelShown() })

    val next = panel()
    // The second panel shares the window; with the flag set by Show, its row is visible once
    // loaded.
    onEdt { frame.contentPane.add(next, BorderLayout.SOUTH); frame.validate() }
    openIn(next, "df")
    assertTrue(onEdt { next.topToolbar!!.isVisible })
    // Hide clears the flag and hides the row of the panel in the event's context, which is the
    // first panel.
    onEdt { DataViewHideSlicingPanelAction().actionPerformed(event()) }
    assertFalse(onEdt { empty.topToolbar!!.isVisible || PyDataViewerPowerfulPanel.isNewSlicingPanelShown() })
    // Two panels loaded, yet exactly one window shows the got-it button.
    assertEquals(1, onEdt { Window.getWindows().count { it.isShowing && it.allComponents().any { c -> c is JButton && c.text == "Got it" } } })

    val out = ByteArrayOutputStream()
    val console = System.out
    // The browse call is expected to print its URL to standard output, so System.out is captured
    // and put back in finally even if the action throws.
    System.setOut(PrintStream(out, true))
    try {
      onEdt { DataViewOpenSlicingDocumentationAction().actionPerformed(event()) }
    }
    finally {
      System.setOut(console)
    }
    assertEquals("Browser: ${DataViewOpenSlicingDocumentationAction.SLICING_DOCUMENTATION_URL}", out.toString().trim())
  }

  @AfterEach
  fun forgetFormat() {
    PropertiesComponent.getInstance().setValue("py.data.viewer.new.table.is.needed.to.remember.format", false)
  }
}
