/*
 * Runs table inspections on pandas frames in a live Python process and polls until the action
 * state computed from the table is Completed. It then checks the action's text and icon, the
 * result tree the action opens and double-click expansion in that tree. It also checks failed
 * inspections, a hand-made Failed state and the cases where the action is hidden. The system
 * property tables.show.inspection.action switches the feature on, and the AfterEach method clears
 * it.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.py.tables.inspections.api.executionResults.ExecutionStatus
import com.intellij.scientific.py.tables.inspections.tree.InspectionResultsTreeNode
import com.intellij.scientific.py.tables.inspections.tree.InspectionsTreeComponent
import com.intellij.scientific.py.tables.inspections.utils.InspectionStateActionUtils
import com.intellij.scientific.py.tables.inspections.utils.TableInspectionsUtils
import com.intellij.scientific.tables.TablesTestFixture.actionEvent
import com.intellij.scientific.tables.TablesTestFixture.findShowing
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent

class InspectionsTest {
  /**
   * dirty has one issue per inspection: a None in a, rows 1 and 2 are duplicates, 1000 is an
   * outlier in b, and c is constant. clean has none, and lists holds list cells.
   */
  private val python = python("""
    import pandas as pd
    dirty = pd.DataFrame({'a': [1, 2, 2, None, 5, 6, 7, 8], 'b': [1, 3, 3, 4, 5, 6, 7, 1000], 'c': ['k'] * 8})
    clean = pd.DataFrame({'a': [1, 2, 3, 4], 'b': ['w', 'x', 'y', 'z']})
    lists = pd.DataFrame({'a': [[1], [2]], 'b': [1, 2]})
    ser = pd.Series([1, 2])
  """)

  private val action = ActionManager.getInstance().getAction("TableInspectionsAction")!!

  /**
   * The table is taken from the grid's action data context.
   */
  private fun tableOf(grid: DataGridImpl) = onEdt { grid.actionEvent().getData(DS_TABLE_DATA_KEY) as DSTableImpl }

  /**
   * Waits until the state is Completed, then computes it once more to return it.
   */
  private fun completed(grid: DataGridImpl): InspectionState.Completed {
    waitFor("the inspections") { InspectionStateActionUtils.determineActionState(tableOf(grid)) is InspectionState.Completed }
    return InspectionStateActionUtils.determineActionState(tableOf(grid)) as InspectionState.Completed
  }

  @AfterEach
  fun switchOff() {
    System.clearProperty("tables.show.inspection.action")
  }

  @Test
  fun `a new DataFrame table runs its inspections, and the action shows their issues in a tree`() {
    System.setProperty("tables.show.inspection.action", "true")
    val grid = openGrid(python, "dirty")
    // One issue each from None Count, Duplicate Rows, Outliers and Constant Columns gives 4.
    assertEquals(4, completed(grid).issueCount)
    val presentation = onEdt { grid.actionEvent().also { action.update(it) }.presentation }
    // With issues present, the text carries the count and the icon is the warning balloon.
    assertEquals("4 issue(s)" to AllIcons.General.BalloonWarning, presentation.text to presentation.icon)

    onEdt { action.actionPerformed(grid.actionEvent()) }
    val tree = onEdt { findShowing(InspectionsTreeComponent::class.java)!! }
    // Each top node becomes its label, its display value and then a "label: value" string for each
    // child.
    val rows = onEdt {
      (tree.model.root as InspectionResultsTreeNode).children().toList().map { node ->
        (node as InspectionResultsTreeNode).let { listOf(it.nodeData.label, it.nodeData.displayValue) + it.children().toList().map { child ->
          (child as InspectionResultsTreeNode).nodeData.let { data -> "${data.label}: ${data.displayValue}" } } }
      }
    }
    // Row counts come with their share: 1 of 8 rows is 12.5%. The constant column shows its single
    // value, k.
    assertEquals(listOf(listOf("None Count", "1 column", "a: 1 (12.5%)"), listOf("Duplicate Rows", "1 (12.5%)"),
                        listOf("Outliers", "1 column", "b: 1 (12.5%)"), listOf("Constant Columns", "1 column", "c: k")), rows)
    // A double click on a result row expands it, and another collapses it.
    val noneCount = onEdt { (0 until tree.rowCount).first { (tree.getPathForRow(it).lastPathComponent as InspectionResultsTreeNode).nodeData.label == "None Count" } }
    val doubleClick = {
      onEdt {
        // The point is moved 20 right and 5 down from the row's corner so the click lands inside
        // the row.
        val point = tree.getRowBounds(noneCount).location.apply { translate(20, 5) }
        // Press, release and click with click count 1 and then 2 together form one double click.
        for (count in 1..2) for (id in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
          tree.dispatchEvent(MouseEvent(tree, id, 0L, 0, point.x, point.y, count, false, MouseEvent.BUTTON1))
        }
        tree.isExpanded(noneCount)
      }
    }
    // The first double click expands the None Count row and the second collapses it.
    assertEquals(listOf(true, false), listOf(doubleClick(), doubleClick()))
    // The grid's inspections controller is disposed at the end of the test.
    onEdt { TableInspectionsUtils.findInspectionsController(grid)!!.dispose() }
  }

  @Test
  fun `a clean DataFrame ends with the checkmark, failing inspections give failed results, other tables have no action`() {
    System.setProperty("tables.show.inspection.action", "true")
    val clean = openGrid(python, "clean")
    assertEquals(0, completed(clean).issueCount)
    val presentation = onEdt { clean.actionEvent().also { action.update(it) }.presentation }
    // Zero issues gives the green checkmark and a disabled action, and the tree window does not
    // open.
    assertEquals(AllIcons.General.GreenCheckmark to false, presentation.icon to presentation.isEnabled)
    onEdt { action.actionPerformed(clean.actionEvent()) }
    assertTrue(onEdt { findShowing(InspectionsTreeComponent::class.java) == null })

    val failed = completed(openGrid(python, "lists")).results.filter { it.executionStatus == ExecutionStatus.FAILED }
    // On list cells, exactly these two inspections fail, in this order; the others still produce
    // results.
    assertEquals(listOf("Duplicate Rows", "Constant Columns"), failed.map { it.inspection.inspectionName })
    // A hand-made Failed state gets the error icon, and its description includes the exception's
    // message.
    val failure = InspectionState.Failed(IllegalStateException("stopped"), 2)
    assertEquals(AllIcons.General.Error, InspectionStateActionUtils.getIconAndText(failure)!!.first)
    assertTrue(InspectionStateActionUtils.getDescription(failure).contains("stopped"))

    val series = openGrid(python, "ser")
    // A Series table gets no inspection action.
    assertFalse(onEdt { series.actionEvent().also { action.update(it) }.presentation.isVisible })
    System.clearProperty("tables.show.inspection.action")
    // With the property cleared, even a DataFrame hides the action, and a newly opened dirty grid
    // has no controller.
    val off = openGrid(python, "clean")
    assertFalse(onEdt { off.actionEvent().also { action.update(it) }.presentation.isVisible })
    assertNull(TableInspectionsUtils.findInspectionsController(openGrid(python, "dirty")))
  }
}
