// Stand-in for the IDE platform's popup: an undecorated window that holds the content under its
// title, shown at a point; it closes on cancel, and on a click outside where asked to.
package com.intellij.ui.popup

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.WindowMoveListener
import com.intellij.ui.awt.RelativePoint
import java.awt.AWTEvent
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Toolkit
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities

class AbstractPopup(override val content: JComponent,
                    private val preferredFocusComponent: JComponent?,
                    val title: String?,
                    private val minSize: Dimension?,
                    private val movable: Boolean,
                    private val resizable: Boolean,
                    private val cancelOnClickOutside: Boolean,
                    private val requestFocus: Boolean) : JBPopup {
  private val listeners = CopyOnWriteArrayList<JBPopupListener>()
  private var size: Dimension? = null
  private var window: JDialog? = null
  private val clickOutside = AWTEventListener { event ->
    val window = window ?: return@AWTEventListener
    if (event is MouseEvent && event.id == MouseEvent.MOUSE_PRESSED && SwingUtilities.getWindowAncestor(event.component) !== window &&
        event.component !== window) {
      cancel()
    }
  }

  override val isVisible: Boolean get() = window?.isVisible == true

  val preferredContentSize: Dimension get() = content.preferredSize
  val minimumSize: Dimension get() = minSize ?: Dimension(0, 0)

  override fun show(point: RelativePoint) {
    if (window != null) return
    val owner = SwingUtilities.getWindowAncestor(point.component)
    val dialog = JDialog(owner).apply {
      isUndecorated = true
      val panel = JPanel(BorderLayout())
      panel.border = BorderFactory.createLineBorder(java.awt.Color.GRAY)
      title?.let { text ->
        val titleLabel = JLabel(text).apply {
          font = font.deriveFont(Font.BOLD)
          border = BorderFactory.createEmptyBorder(6, 10, 6, 10)
        }
        if (movable) WindowMoveListener(this).also { titleLabel.addMouseListener(it); titleLabel.addMouseMotionListener(it) }
        panel.add(titleLabel, BorderLayout.NORTH)
      }
      panel.add(content, BorderLayout.CENTER)
      contentPane = panel
      isResizable = resizable
      pack()
      val wanted = size ?: preferredSize
      setSize(maxOf(wanted.width, minSize?.width ?: 0), maxOf(wanted.height, minSize?.height ?: 0))
      location = point.screenPoint
    }
    window = dialog
    listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
    if (cancelOnClickOutside) Toolkit.getDefaultToolkit().addAWTEventListener(clickOutside, AWTEvent.MOUSE_EVENT_MASK)
    dialog.isVisible = true
    if (requestFocus) (preferredFocusComponent ?: content).requestFocusInWindow()
  }

  override fun showInCenterOf(component: Component) {
    val popupSize = size ?: content.preferredSize
    show(RelativePoint(component, java.awt.Point((component.width - popupSize.width) / 2, (component.height - popupSize.height) / 2)))
  }

  /**
   * A cancelled popup can be shown again here, because clearing the window lets show pass its
   * guard. The platform's popup is disposed on cancel and can't be shown again.
   */
  override fun cancel() {
    val dialog = window ?: return
    window = null
    Toolkit.getDefaultToolkit().removeAWTEventListener(clickOutside)
    dialog.contentPane.remove(content)
    dialog.dispose()
    listeners.forEach { it.onClosed(LightweightWindowEvent(this)) }
  }

  /**
   * This always allows closing. The platform's popup first asks the callback given when it was
   * built.
   */
  override fun canClose(): Boolean = true

  override fun setSize(size: Dimension) {
    this.size = Dimension(size)
    window?.size = size
  }

  override fun addListener(listener: JBPopupListener) {
    listeners.add(listener)
  }

  override fun removeListener(listener: JBPopupListener) {
    listeners.remove(listener)
  }
}
