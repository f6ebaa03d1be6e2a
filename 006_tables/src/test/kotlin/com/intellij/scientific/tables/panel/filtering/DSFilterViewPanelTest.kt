/*
 * Drives the filter popup of a grid opened on a two-column pandas frame through its Swing
 * components, as a user would. The popup is found as the showing dialog that has an Apply button.
 * Rows are added, edited, duplicated and removed, and the And/Or operator is switched, with the
 * panel's filter values compared after the steps. Apply must keep the rows and close the popup,
 * and a later Cancel must drop a row added after reopening. The property that shows the action is
 * cleared after each test.
 */
package com.intellij.scientific.tables.panel.filtering

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.scientific.tables.TablesTestFixture.actionEvent
import com.intellij.scientific.tables.TablesTestFixture.allComponents
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import java.awt.Window
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JDialog
import javax.swing.JLabel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DSFilterViewPanelTest {
  private val python = python("""
    import pandas as pd
    df = pd.DataFrame({'a': [1, 2], 'b': ['x', 'y']})
  """)
  private val action = ActionManager.getInstance().getAction("DSOpenFilterViewPanelAction")!!

  /**
   * The last showing dialog with an Apply button is taken, so a menu window without one is never
   * mistaken for the popup.
   */
  private fun popup(): JDialog? =
    Window.getWindows().filterIsInstance<JDialog>().lastOrNull { it.isShowing && it.allComponents().any { c -> c is AbstractButton && c.text == "Apply" } }

  /**
   * Clicks the button as a user does: it is pressed, and it hears the click.
   */
  private fun click(text: String) = popup()!!.allComponents().filterIsInstance<AbstractButton>().first { it.text == text }.let {
    // doClick fires the action listeners.
    it.doClick()
    // The dispatched MOUSE_CLICKED reaches the mouse listeners, so a button wired either way
    // responds.
    it.dispatchEvent(MouseEvent(it, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false))
  }

  /**
   * Opens the menu of the row and picks the item.
   */
  private fun rowMenu(row: Int, item: String) {
    // Each filter row has one More icon, so the row index picks that row's icon in component
    // order.
    val icon = popup()!!.allComponents().filterIsInstance<JLabel>().filter { it.icon == AllIcons.Actions.More }[row]
    icon.dispatchEvent(MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false))
    // The menu opens as its own window, so the item is searched across all windows, not only in
    // the popup.
    Window.getWindows().flatMap { it.allComponents() }.filterIsInstance<AbstractButton>().first { it.isShowing && it.text == item }.doClick()
  }

  /**
   * Each row is read as [column, condition, value], the shape used by every expected list below.
   */
  private fun rows(panel: DSFilterViewPanel) = panel.filterValues.currentFilterValues.map { listOf(it.columnName.get(), it.condition.get(), it.value.get()) }

  @AfterEach
  fun switchOff() {
    System.clearProperty("tables.tableFiltering.show.internal.action")
  }

  @Test
  fun `the filter popup adds, duplicates and removes rows, and keeps them on Apply but not on Cancel`() {
    val grid = openGrid(python, "df")
    // The action stays hidden until the internal property is set.
    assertFalse(onEdt { grid.actionEvent().also { action.update(it) }.presentation.isVisible })
    System.setProperty("tables.tableFiltering.show.internal.action", "true")
    assertTrue(onEdt { grid.actionEvent().also { action.update(it) }.presentation.isVisible })

    onEdt { action.actionPerformed(grid.actionEvent()) }
    // Performing the action leaves the panel on the grid under FILTER_GRID_KEY, where it is read
    // back.
    val panel = grid.getUserData(FILTER_GRID_KEY)!!
    // A new row defaults to the first column, a, with Contains and an empty value.
    val default = listOf("a", "Contains", "")
    assertEquals(listOf("a", "b") to listOf(default), panel.columnNames to rows(panel))
    // Starting from one row, two adds make three rows, and the first row gets value 1. Duplicating
    // it makes four rows, and the first operator combo is then switched to Or.
    onEdt {
      click("Add filter")
      click("Add filter")
      panel.filterValues.currentFilterValues[0].value.set("1")
      rowMenu(0, "Duplicate")
      val operator = popup()!!.allComponents().filterIsInstance<JComboBox<*>>().first { it.getItemAt(0) == "And" }
      // The combo's popup is opened before selecting, as a user does.
      operator.isPopupVisible = true
      operator.selectedItem = "Or"
    }
    // The duplicate is appended at the end, not placed next to the original.
    assertEquals(listOf(listOf("a", "Contains", "1"), default, default, listOf("a", "Contains", "1")), rows(panel))
    // After the switch, two operator labels read Or.
    assertEquals(2, onEdt { popup()!!.allComponents().count { it is JLabel && it.text == "Or" } })
    onEdt {
      rowMenu(1, "Remove")
      click("Apply")
    }
    // Removing row 1 drops one of the default rows, which leaves three rows.
    val applied = listOf(listOf("a", "Contains", "1"), default, listOf("a", "Contains", "1"))
    // Apply keeps the rows and closes the popup, so no dialog with Apply is showing.
    assertEquals(applied to null, rows(panel) to onEdt { popup() })

    onEdt { action.actionPerformed(grid.actionEvent()) }
    // Reopening shows the three applied rows, with one More icon each.
    assertEquals(3, onEdt { popup()!!.allComponents().count { it is JLabel && it.icon == AllIcons.Actions.More } })
    onEdt {
      click("Add filter")
      click("Cancel")
    }
    // Cancel drops the row added after reopening, so the panel still holds the applied rows.
    assertEquals(applied to null, rows(panel) to onEdt { popup() })
  }
}
