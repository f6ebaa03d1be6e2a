// Stand-in for the IDE platform's popups: a builder of component popups and their listeners.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

interface JBPopup {
  val content: JComponent
  val isVisible: Boolean
  fun show(point: RelativePoint)
  fun showInCenterOf(component: Component)
  fun cancel()
  fun canClose(): Boolean
  fun setSize(size: Dimension)
  fun addListener(listener: JBPopupListener)
  fun removeListener(listener: JBPopupListener)
}

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {
  }

  fun onClosed(event: LightweightWindowEvent) {
  }
}

class LightweightWindowEvent(private val popup: JBPopup) {
  fun asPopup(): JBPopup = popup
}

class ComponentPopupBuilder(private val component: JComponent, private val preferredFocusComponent: JComponent?) {
  private var title: String? = null
  private var minSize: Dimension? = null
  private var movable = false
  private var resizable = false
  private var cancelOnClickOutside = true
  private var requestFocus = false

  /**
   * Ignored in this stub; the platform's builder uses the project it is given.
   */
  fun setProject(project: Project?): ComponentPopupBuilder = this
  fun setRequestFocus(value: Boolean): ComponentPopupBuilder = apply { requestFocus = value }
  fun setResizable(value: Boolean): ComponentPopupBuilder = apply { resizable = value }
  fun setMovable(value: Boolean): ComponentPopupBuilder = apply { movable = value }
  fun setCancelOnClickOutside(value: Boolean): ComponentPopupBuilder = apply { cancelOnClickOutside = value }
  fun setMinSize(value: Dimension): ComponentPopupBuilder = apply { minSize = value }
  /**
   * Ignored in this stub, so the popup is not moved to fit the screen as the platform's builder
   * does when this is true.
   */
  fun setLocateWithinScreenBounds(value: Boolean): ComponentPopupBuilder = this
  fun setTitle(value: String?): ComponentPopupBuilder = apply { title = value }

  fun createPopup(): JBPopup = AbstractPopup(component, preferredFocusComponent, title, minSize, movable, resizable, cancelOnClickOutside, requestFocus)
}

class JBPopupFactory {
  fun createComponentPopupBuilder(content: JComponent, preferredFocusComponent: JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content, preferredFocusComponent)

  companion object {
    @JvmStatic
    fun getInstance(): JBPopupFactory = JBPopupFactory()
  }
}
