// Stand-in for the IDE platform's Kotlin UI DSL: a panel of rows of cells laid out with a
// GridBagLayout. Getter/setter bindings read on reset and write on apply; property bindings follow
// the property and write into it as the component changes.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Color
import java.awt.Cursor
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import java.util.Vector
import javax.swing.BorderFactory
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.ListCellRenderer
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

sealed interface Align

enum class AlignX : Align { LEFT, CENTER, RIGHT, FILL }

enum class AlignY : Align { TOP, CENTER, BOTTOM, FILL }

enum class RightGap(val width: Int) { SMALL(6) }

class Cell<out T : JComponent> internal constructor(val component: T, internal val row: Row) {
  internal var alignX: AlignX = AlignX.LEFT
  internal var alignY: AlignY = AlignY.CENTER
  internal var resizable = false
  internal var insets = Insets(0, 0, 0, 6)

  fun resizableColumn(): Cell<T> = apply { resizable = true }

  fun align(align: Align): Cell<T> = apply { if (align is AlignX) alignX = align else alignY = align as AlignY }

  fun gap(rightGap: RightGap): Cell<T> = apply { insets = Insets(insets.top, insets.left, insets.bottom, rightGap.width) }

  fun customize(gaps: UnscaledGaps): Cell<T> = apply { insets = Insets(gaps.top, gaps.left, gaps.bottom, gaps.right) }

  internal fun onApply(action: () -> Unit) = row.panel.applies.add(action)
  internal fun onReset(action: () -> Unit) = row.panel.resets.add(action).also { action() }
  internal fun onIsModified(check: () -> Boolean) = row.panel.modifiedChecks.add(check)
}

class Row internal constructor(internal val panel: Panel) {
  internal val cells = mutableListOf<Cell<*>>()
  internal var resizable = false

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, this).also { cells.add(it) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun comment(text: String): Cell<JLabel> = cell(JLabel(text).apply {
    foreground = Color.GRAY
    font = font.deriveFont(font.size2D - 1f)
  })

  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text))

  fun button(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = cell(JButton(text).apply { addActionListener(action) })

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<JButton> = cell(JButton(text).apply {
    isBorderPainted = false
    isContentAreaFilled = false
    foreground = Color(0x2470B3)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addActionListener(action)
  })

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<JComboBox<T>> =
    comboBox(DefaultComboBoxModel(Vector(items)), renderer)

  fun textField(): Cell<JTextField> = textField(12)

  fun resizableRow(): Row = apply { resizable = true }
}

open class Panel internal constructor() {
  internal val rows = mutableListOf<Pair<String?, Any>>()
  internal val applies = mutableListOf<() -> Unit>()
  internal val resets = mutableListOf<() -> Unit>()
  internal val modifiedChecks = mutableListOf<() -> Boolean>()

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(this).also {
    // The row label becomes this row's first cell. The platform's DSL puts row labels in a label
    // column shared by all rows.
    if (label != null) it.label(label)
    it.init()
    rows.add(null to it)
  }

  fun group(title: String, init: Panel.() -> Unit) {
    val group = Panel().apply(init)
    applies.addAll(group.applies)
    resets.addAll(group.resets)
    modifiedChecks.addAll(group.modifiedChecks)
    rows.add(title to group)
  }

  internal fun layOut(target: JPanel) {
    target.layout = GridBagLayout()
    rows.forEachIndexed { y, (title, content) ->
      val constraints = GridBagConstraints().apply {
        gridy = y
        fill = GridBagConstraints.HORIZONTAL
        weightx = 1.0
        anchor = GridBagConstraints.NORTHWEST
      }
      // Each row gets its own nested grid, so cells of different rows don't share columns. In the
      // platform's DSL, cells line up in one grid across rows.
      val component = JPanel(GridBagLayout())
      when (content) {
        is Row -> {
          if (content.resizable) {
            constraints.weighty = 1.0
            constraints.fill = GridBagConstraints.BOTH
          }
          content.cells.forEachIndexed { x, cell -> component.add(cell.component, cellConstraints(cell, x)) }
        }
        is Panel -> {
          content.layOut(component)
          // A group is drawn with a titled border around its rows. The platform's DSL gives a
          // group a title separator line instead.
          component.border = BorderFactory.createTitledBorder(title)
        }
      }
      target.add(component, constraints)
    }
  }

  private fun cellConstraints(cell: Cell<*>, x: Int) = GridBagConstraints().apply {
    gridx = x
    insets = cell.insets
    weightx = if (cell.resizable) 1.0 else 0.0
    weighty = if (cell.alignY == AlignY.FILL) 1.0 else 0.0
    fill = when {
      cell.alignX == AlignX.FILL && cell.alignY == AlignY.FILL -> GridBagConstraints.BOTH
      cell.alignX == AlignX.FILL -> GridBagConstraints.HORIZONTAL
      cell.alignY == AlignY.FILL -> GridBagConstraints.VERTICAL
      else -> GridBagConstraints.NONE
    }
    anchor = when (cell.alignX) {
      AlignX.CENTER -> GridBagConstraints.CENTER
      AlignX.RIGHT -> GridBagConstraints.EAST
      else -> GridBagConstraints.WEST
    }
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val content = Panel().apply(init)
  return DialogPanel(content.applies, content.resets, content.modifiedChecks).also { content.layOut(it) }
}

fun <T> Row.comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<JComboBox<T>> {
  val comboBox = JComboBox(model)
  if (renderer != null) comboBox.renderer = renderer
  return cell(comboBox)
}

fun Row.textField(columns: Int): Cell<JTextField> = cell(JTextField(columns))

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> = apply {
  onReset { component.selectedItem = getter() }
  onApply { setter(component.selectedItem as T?) }
  onIsModified { component.selectedItem != getter() }
}

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> = apply {
  component.selectedItem = property.get()
  property.afterChange { if (component.selectedItem != it) component.selectedItem = it }
  component.addItemListener { event -> if (event.stateChange == ItemEvent.SELECTED) property.set(event.item as T) }
}

/**
 * Runs [listener] when the user picks an item, not when a binding sets it.
 */
@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.whenItemSelectedFromUi(listener: (T) -> Unit): Cell<C> = apply {
  component.addActionListener { event ->
    if (event.actionCommand == "comboBoxChanged" && (event.modifiers != 0 || component.isPopupVisible || component.hasFocus())) {
      (component.selectedItem as T?)?.let(listener)
    }
  }
}

fun <C : JTextField> Cell<C>.bindText(property: ObservableMutableProperty<String>): Cell<C> = apply {
  component.text = property.get()
  property.afterChange { if (component.text != it) component.text = it }
  component.document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = property.set(component.text)
    override fun removeUpdate(e: DocumentEvent) = property.set(component.text)
    override fun changedUpdate(e: DocumentEvent) = property.set(component.text)
  })
}

fun <C : JCheckBox> Cell<C>.bindSelected(property: KMutableProperty0<Boolean>): Cell<C> = apply {
  onReset { component.isSelected = property.get() }
  onApply { property.set(component.isSelected) }
  onIsModified { component.isSelected != property.get() }
}

fun <C : JCheckBox> Cell<C>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<C> = apply {
  component.isSelected = property.get()
  property.afterChange { component.isSelected = it }
  component.addItemListener { property.set(component.isSelected) }
}

