// Stand-in for the IDE platform's com.intellij.ui: borders, icons, text attributes, list renderers,
// window dragging and the 'got it' tooltip.
package com.intellij.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.RelativePoint
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Point
import java.awt.Window
import java.awt.event.HierarchyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.border.Border
import javax.swing.border.MatteBorder

object SideBorder {
  const val LEFT: Int = 1
  const val TOP: Int = 2
  const val RIGHT: Int = 4
  const val BOTTOM: Int = 8
}

object IdeBorderFactory {
  @JvmStatic
  fun createBorder(color: Color, borders: Int): Border = MatteBorder(
    if (borders and SideBorder.TOP != 0) 1 else 0, if (borders and SideBorder.LEFT != 0) 1 else 0,
    if (borders and SideBorder.BOTTOM != 0) 1 else 0, if (borders and SideBorder.RIGHT != 0) 1 else 0, color)
}

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    @JvmField val REGULAR_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(0, null)
    @JvmField val GRAYED_ATTRIBUTES: SimpleTextAttributes = SimpleTextAttributes(0, Color.GRAY)
  }
}

/**
 * A spinner: its arc turns as it is painted again.
 */
interface AnimatedIcon : Icon {
  class Default : AnimatedIcon {
    /**
     * Instead of the platform's spinner frames, this draws one grey arc at one of eight angles, 45
     * degrees apart, chosen by the clock in steps of 100 ms. For example, at 1250 ms the step is
     * 12 % 8 = 4, giving 180 degrees. It then asks the component to repaint 100 ms later, so the
     * arc keeps turning while it stays on screen.
     */
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      val angle = ((System.currentTimeMillis() / 100) % 8).toInt() * 45
      g.color = Color.GRAY
      g.drawArc(x + 2, y + 2, 12, 12, angle, 270)
      c?.repaint(100)
    }

    override fun getIconWidth(): Int = 16
    override fun getIconHeight(): Int = 16

    companion object {
      @JvmField val INSTANCE: AnimatedIcon = Default()
    }
  }
}

object SimpleListCellRenderer {
  /**
   * Shows each value by [getText], and [nullValue] for null.
   */
  @JvmStatic
  fun <T> create(nullValue: String, getText: (T) -> String): ListCellRenderer<T?> = object : ListCellRenderer<T?> {
    private val delegate = DefaultListCellRenderer()

    override fun getListCellRendererComponent(list: JList<out T?>?, value: T?, index: Int, selected: Boolean, focused: Boolean): Component =
      delegate.getListCellRendererComponent(list, if (value == null) nullValue else getText(value), index, selected, focused)
  }
}

/**
 * Dragging the component moves the window.
 */
class WindowMoveListener(private val window: Window) : MouseAdapter() {
  private var start: Point? = null

  override fun mousePressed(e: MouseEvent) {
    start = e.locationOnScreen
  }

  override fun mouseDragged(e: MouseEvent) {
    val from = start ?: return
    window.setLocation(window.x + e.xOnScreen - from.x, window.y + e.yOnScreen - from.y)
    start = e.locationOnScreen
  }
}

/**
 * A hint with a 'Got it' button; a hint with the same id shows only once, ever. It shows when its
 * component is on screen and goes away with the parent disposable.
 */
class GotItTooltip(private val id: String, private val text: String, private val parentDisposable: Disposable) {
  fun show(component: JComponent, position: (Component) -> Point) {
    if (component.isShowing) showNow(component, position)
    else component.addHierarchyListener { e ->
      if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && component.isShowing) showNow(component, position)
    }
  }

  private fun showNow(component: JComponent, position: (Component) -> Point) {
    val properties = PropertiesComponent.getInstance()
    if (properties.getBoolean(KEY_PREFIX + id, false)) return
    properties.setValue(KEY_PREFIX + id, true)
    var popup: JBPopup? = null
    val content = JPanel().apply {
      add(JLabel(text))
      add(JButton("Got it").apply { addActionListener { popup?.cancel() } })
    }
    popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null).createPopup()
    Disposer.register(parentDisposable) { popup.cancel() }
    popup.show(RelativePoint(component, position(component)))
  }

  companion object {
    const val KEY_PREFIX: String = "got.it.tooltip."

    @JvmField
    val BOTTOM_MIDDLE: (Component) -> Point = { Point(it.width / 2, it.height) }
  }
}
