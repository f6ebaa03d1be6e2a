/*
 * Checks, against a live Python process, how updateData puts a table into a content of a main
 * panel and how that table behaves. The first case feeds a pandas frame's static HTML rendering.
 * It checks the column names, that the three rows form one page, and that a header click does not
 * reorder them. The second case feeds hand-built hierarchical static data and checks the joined
 * column names. It then checks that disposing the panel's disposable right after updateData leaves
 * the panel empty, that getContent fails without a main panel, and that the table page toggle is
 * visible and selected.
 */
package com.intellij.scientific.tables.panel

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.scientific.py.tables.providers.PyPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyPandasSeriesProvider
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DSTableDataException
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.TablesTestFixture
import com.intellij.scientific.tables.TablesTestFixture.actionEvent
import com.intellij.scientific.tables.TablesTestFixture.clickHeader
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSPanelInfo
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource
import com.intellij.scientific.tables.api.DSTableDataType
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DSTableContentManagerTest {
  private val project = TablesTestFixture.project
  /**
   * JUnit 5 creates a new instance for each test by default, so each test starts its own Python
   * process with this three-row frame.
   */
  private val python = python("import pandas as pd\ndf = pd.DataFrame({'a': [3, 1, 2], 'b': ['x', 'y', 'z']})")
  private val frameProvider = project.service<PyPandasDataFrameProvider>()

  /**
   * Shows the viewer in a content of a new main panel, and answers the content's table.
   */
  private fun show(viewer: DSTableDataRetrieverFromDataSource, dataType: DSTableDataType?): DSTableImpl {
    // Each call gets a fresh main panel, so exactly one component in it means that this update's
    // content has arrived.
    val mainPanel = JPanel().also { TablesTestFixture.showInWindow(it) }
    onEdt { updateData(project, "df", viewer, DSPanelInfo(mainPanel, Disposable {}), dataType) }
    waitFor("the content") { mainPanel.componentCount == 1 }
    // The table is read back through the data context of the added component, the same way actions
    // find it under DS_TABLE_DATA_KEY.
    return onEdt { DataManager.getDataContext(mainPanel.getComponent(0)).getData(DS_TABLE_DATA_KEY) as DSTableImpl }
  }

  @Test
  fun `a static table shows all its rows in a content tab as one page and does not sort`() {
    // The same HTML is parsed twice, once into the frame info and once into the cell values passed
    // as static data.
    val html = python.evaluate("df._repr_html_()", false, false).value!!
    val viewer = DSTableDataRetrieverFromDataSource(frameProvider, null, "df", frameProvider.parseStaticTableToFrameInfo(html),
                                                    staticData = frameProvider.parseStaticTableToTableData(DataId("df"), html))
    val grid = show(viewer, DSTableDataType.PANDAS_DATA_FRAME).grid as DataGridImpl
    waitFor("the rows") { grid.model.rowCount == 3 }
    // The blank-named first column holds the index, which the HTML rendering carries as an
    // ordinary column; its values are "0" and "1" in the rows below.
    assertEquals(listOf("", "a", "b"), onEdt { (0 until 3).map { grid.model.getColumnName(it) } })
    grid.clickHeader(1)
    // After the click on column a, the rows still read 3 then 1, so a static table does not sort.
    assertEquals(listOf(listOf("0", "3", "x"), listOf("1", "1", "y")), onEdt { listOf(grid.model.row(0), grid.model.row(1)) })
    // All rows are on one page, so the page size equals the row count, 3.
    assertEquals(3, grid.hookUp.pageModel.pageSize)
    // The series provider has no parsing for static HTML and throws NotImplementedError.
    assertThrows(NotImplementedError::class.java) { project.service<PyPandasSeriesProvider>().parseStaticTableToFrameInfo(html) }
  }

  @Test
  fun `an external table gets hierarchical columns, a cancelled update shows nothing, a content needs its main panel`() {
    // The property is set only around the creation of this table and is cleared once its names are
    // checked.
    System.setProperty("grid.tables.hierarchical.enabled", "true")
    val info = DSDataFrameInfo(listOf("a/x", "a/y", "b"), columnLevels = listOf(listOf("a", "x"), listOf("a", "y"), listOf("b"))).also { it.rows = 1 }
    val viewer = DSTableDataRetrieverFromDataSource(frameProvider, null, "t", info,
                                                    staticData = DSTableData(DataId("t"), listOf(listOf("1"), listOf("2"), listOf("3"))))
    val grid = show(viewer, DSTableDataType.EXTERNAL).grid as DataGridImpl
    waitFor("the rows") { grid.model.rowCount == 1 }
    // Each name joins the column's levels with " / ": [a, x] gives "a / x", while the one-level
    // [b] stays "b".
    assertEquals(listOf("a / x", "a / y", "b"), onEdt { (0 until 3).map { grid.model.getColumnName(it) } })
    System.clearProperty("grid.tables.hierarchical.enabled")

    val mainPanel = JPanel()
    val disposable = Disposable {}
    // Disposing in the same EDT step as updateData is expected to cancel the update before any
    // content is added, which the check below relies on.
    onEdt {
      updateData(project, "t", viewer, DSPanelInfo(mainPanel, disposable), null)
      Disposer.dispose(disposable)
    }
    // An empty EDT step lets everything already queued on the event thread run before the panel is
    // inspected.
    onEdt { }
    assertEquals(0, mainPanel.componentCount)
    // Panel info with no main panel makes getContent throw DSTableDataException.
    assertThrows(DSTableDataException::class.java) { onEdt { getContent(project, "t", DSPanelInfo(null, Disposable {}), null) } }

    val showTable = ActionManager.getInstance().getAction("DSShowTableAction") as ToggleAction
    val event = grid.actionEvent()
    // update must run first so that the presentation reflects the grid's context; a fresh table is
    // expected to be on its table page, so the toggle is both visible and selected.
    assertTrue(onEdt { showTable.update(event); event.presentation.isVisible && showTable.isSelected(event) })
  }
}
