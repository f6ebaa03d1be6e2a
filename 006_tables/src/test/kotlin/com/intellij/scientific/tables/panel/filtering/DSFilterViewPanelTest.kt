package com.intellij.scientific.tables.panel.filtering

import com.intellij.database.datagrid.DataGridImpl
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.scientific.tables.TablesTestFixture.allComponents
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import java.awt.Component
import java.awt.Container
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

  private fun event(grid: DataGridImpl) = AnActionEvent(DataManager.getDataContext(grid.panel.component), Presentation(), "test")

  private fun all(container: Container): List<Component> = container.allComponents()

  private fun popup(): JDialog? =
    Window.getWindows().filterIsInstance<JDialog>().lastOrNull { it.isShowing && all(it).any { c -> c is AbstractButton && c.text == "Apply" } }

  /**
   * Clicks the button as a user does: it is pressed, and it hears the click.
   */
  private fun click(text: String) = all(popup()!!).filterIsInstance<AbstractButton>().first { it.text == text }.let {
    it.doClick()
    it.dispatchEvent(MouseEvent(it, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false))
  }

  /**
   * Opens the menu of the row and picks the item.
   */
  private fun rowMenu(row: Int, item: String) {
    val icon = all(popup()!!).filterIsInstance<JLabel>().filter { it.icon == AllIcons.Actions.More }[row]
    icon.dispatchEvent(MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false))
    Window.getWindows().flatMap { all(it) }.filterIsInstance<AbstractButton>().first { it.isShowing && it.text == item }.doClick()
  }

  private fun rows(panel: DSFilterViewPanel) = panel.filterValues.currentFilterValues.map { listOf(it.columnName.get(), it.condition.get(), it.value.get()) }

  @AfterEach
  fun switchOff() {
    System.clearProperty("tables.tableFiltering.show.internal.action")
  }

  @Test
  fun `the filter popup adds, duplicates and removes rows, and keeps them on Apply but not on Cancel`() {
    val grid = openGrid(python, "df")
    assertFalse(onEdt { event(grid).also { action.update(it) }.presentation.isVisible })
    System.setProperty("tables.tableFiltering.show.internal.action", "true")
    assertTrue(onEdt { event(grid).also { action.update(it) }.presentation.isVisible })

    onEdt { action.actionPerformed(event(grid)) }
    val panel = grid.getUserData(FILTER_GRID_KEY)!!
    val default = listOf("a", "Contains", "")
    assertEquals(listOf("a", "b") to listOf(default), panel.columnNames to rows(panel))
    onEdt {
      click("Add filter")
      click("Add filter")
      panel.filterValues.currentFilterValues[0].value.set("1")
      rowMenu(0, "Duplicate")
      val operator = all(popup()!!).filterIsInstance<JComboBox<*>>().first { it.getItemAt(0) == "And" }
      operator.isPopupVisible = true
      operator.selectedItem = "Or"
    }
    assertEquals(listOf(listOf("a", "Contains", "1"), default, default, listOf("a", "Contains", "1")), rows(panel))
    assertEquals(2, onEdt { all(popup()!!).count { it is JLabel && it.text == "Or" } })
    onEdt {
      rowMenu(1, "Remove")
      click("Apply")
    }
    val applied = listOf(listOf("a", "Contains", "1"), default, listOf("a", "Contains", "1"))
    assertEquals(applied to null, rows(panel) to onEdt { popup() })

    onEdt { action.actionPerformed(event(grid)) }
    assertEquals(3, onEdt { all(popup()!!).count { it is JLabel && it.icon == AllIcons.Actions.More } })
    onEdt {
      click("Add filter")
      click("Cancel")
    }
    assertEquals(applied to null, rows(panel) to onEdt { popup() })
  }
}
