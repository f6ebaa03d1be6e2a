/*
 * Builds a movable, resizable popup that shows an inspections tree beneath a header whose title
 * and single toolbar button depend on whether the computation is still running. createPopUp puts
 * the header, a comment row and the tree into a scroll pane and stores the popup. The two header
 * methods later rebuild only the header's contents in place. Dragging works through a
 * WindowMoveListener that is attached once the header has a window; every attached listener is
 * recorded so it can be detached before each rebuild and when the popup closes.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.scientific.py.tables.PyTablesBundle
import com.intellij.scientific.py.tables.inspections.tree.InspectionsTreeComponent
import com.intellij.ui.WindowMoveListener
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.Insets
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities

class InspectionPopupBuilder(
  val project: Project,
  val tree: InspectionsTreeComponent,
  val stopComputationAction: () -> Unit,
) {
  /**
   * Set by createPopUp and cleared by closePopUp; updateHeader reads it to decide whether drag
   * listeners can be attached right away.
   */
  private var popUp: JBPopup? = null
  private val headerInsets: Insets = JBUI.CurrentTheme.Popup.headerInsets()

  /**
   * The same container is kept across header rebuilds, and only its children are replaced, so the
   * drag listeners attached to it can still be found and removed.
   */
  private val headerComponent = BorderLayoutPanel()

  /**
   * Each pair holds the same WindowMoveListener twice, once as the mouse listener and once as the
   * motion listener; removeHeaderListeners detaches exactly what this list records.
   */
  private var currentHeaderListeners: MutableList<Pair<MouseListener, MouseMotionListener>> = mutableListOf()

  fun createPopUp(isRunning: Boolean): JBPopup {
    val mainPopupPanel = BorderLayoutPanel()
    headerComponent.addToCenter(createPopupHeader(isRunning))
    headerComponent.border = JBUI.Borders.empty()

    val panel = BorderLayoutPanel().apply {
      addToTop(createComponentWithComment())
      addToLeft(tree)
    }

    val scrollPane = JBScrollPane(panel).apply {
      border = JBUI.Borders.empty(0, headerInsets.left)
    }
    tree.border = JBUI.Borders.empty()

    mainPopupPanel.addToTop(headerComponent)
    mainPopupPanel.addToCenter(scrollPane)

    // The minimum size comes from the scroll pane's preferred size, so the tree and comment must
    // already be added before this point.
    val mainPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(mainPopupPanel, null)
      .setProject(project)
      .setRequestFocus(true)
      .setResizable(true)
      .setMovable(true)
      .setCancelOnClickOutside(true)
      .setMinSize(computeMinSizePopup(scrollPane))
      .setLocateWithinScreenBounds(false)
      .createPopup().also {
        it.canClose()
      }

    // Only the popup listener is registered here; the drag listeners themselves are attached in
    // beforeShown, because before then the header has no window ancestor to move.
    makeHeaderDraggable(headerComponent, mainPopup)

    popUp = mainPopup

    // Sizing happens after the popup is created, so the panel's preferred size already includes
    // the header built from isRunning.
    mainPopup.setSize(mainPopupPanel.preferredSize)
    return mainPopup
  }

  fun changeHeaderToRunning() = updateHeader(true)

  fun changeHeaderToFinished() = updateHeader(false)

  private fun createComponentWithComment(): Component {
    return panel {
      row {
        comment(PyTablesBundle.message("popup.inspections.finished.comment"))
      }
    }.apply {
      border = JBUI.Borders.empty()
    }
  }

  /**
   * Clears the old drag listeners before the header is rebuilt, then adds them again only while
   * the popup is shown; a popup not yet shown adds them from beforeShown.
   */
  private fun updateHeader(isRunning: Boolean) {
    removeHeaderListeners()

    headerComponent.removeAll()
    headerComponent.addToCenter(createPopupHeader(isRunning))

    // While the popup is hidden, beforeShown attaches the listeners on the next show, so adding
    // them here as well would attach them twice.
    if (popUp?.isVisible == true) {
      addDragListeners(headerComponent)
    }

    // The header's children changed after layout, so without these calls the new title and button
    // would not appear until some later relayout.
    headerComponent.revalidate()
    headerComponent.repaint()
  }

  private fun createPopupHeader(isRunning: Boolean): JComponent {
    val headerPanel = BorderLayoutPanel()

    val titleLabel = JLabel(
      if (isRunning) {
        PyTablesBundle.message("popup.inspections.running.title")
      }
      else {
        PyTablesBundle.message("popup.inspections.finished.title")
      }
    ).apply {
      font = JBFont.label().deriveFont(Font.BOLD)
      border = BorderFactory.createEmptyBorder(headerInsets.top, headerInsets.left, headerInsets.bottom, 0)
    }
    headerPanel.addToLeft(titleLabel)

    headerPanel.background = JBUI.CurrentTheme.Popup.headerBackground(true)
    headerPanel.border = JBUI.Borders.customLine(JBUI.CurrentTheme.Popup.separatorColor(), 0, 0, 1, 0)

    // While running, the button stops the computation; once finished, it hides the popup.
    val action = if (isRunning) StopComputationAction() else HidePopup()

    val headerToolbar = ActionManager.getInstance().createActionToolbar(
      if (isRunning) "InspectionsHeaderToolbarRunning" else "InspectionsHeaderToolbarFinished",
      DefaultActionGroup(action),
      true
    ).apply {
      component.border = BorderFactory.createEmptyBorder(headerInsets.top, 0, headerInsets.bottom, headerInsets.right)
      component.background = JBUI.CurrentTheme.Popup.headerBackground(true)
      // Gives the toolbar the header panel as the component whose context its action is updated
      // and run in.
      targetComponent = headerPanel
    }
    headerPanel.addToRight(headerToolbar.component)

    return headerPanel
  }

  private fun makeHeaderDraggable(headerComponent: JComponent, popup: JBPopup) {
    popup.addListener(object : JBPopupListener {
      override fun beforeShown(event: LightweightWindowEvent) {
        addDragListeners(headerComponent)
      }

      // Unregistering this listener as well means a closed popup leaves no hooks on the shared
      // header for the next popup.
      override fun onClosed(event: LightweightWindowEvent) {
        removeHeaderListeners()
        event.asPopup().removeListener(this)
      }
    })
  }

  private fun addDragListeners(headerComponent: JComponent) {
    // When the header is not yet inside a window, this is null, and nothing is attached or
    // recorded.
    val parentWindow = SwingUtilities.getWindowAncestor(headerComponent)
    parentWindow?.let {
      val windowMoveListener = WindowMoveListener(parentWindow)
      headerComponent.addMouseListener(windowMoveListener)
      headerComponent.addMouseMotionListener(windowMoveListener)
      currentHeaderListeners.add(Pair(windowMoveListener, windowMoveListener))
    }
  }

  private fun removeHeaderListeners() {
    currentHeaderListeners.forEach { (mouseListener, mouseMotionListener) ->
      headerComponent.removeMouseListener(mouseListener)
      headerComponent.removeMouseMotionListener(mouseMotionListener)
    }
    currentHeaderListeners.clear()
  }

  /**
   * Height is derived from the new width, not from the preferred height. For example, a preferred
   * width of 300 gives a width of 360 and a height of 432.
   */
  private fun computeMinSizePopup(scrollPane: Component): Dimension {
    val desiredSize = scrollPane.preferredSize
    val newWidth = (desiredSize.width * 1.2).toInt()
    val newHeight = (newWidth * 1.2).toInt()
    return Dimension(newWidth, newHeight)
  }

  /**
   * Does nothing when no popup is stored; setting the field to null afterwards makes updateHeader
   * skip attaching drag listeners.
   */
  fun closePopUp() {
    popUp?.cancel()
    popUp = null
  }

  /**
   * Shown in the finished header; it closes the popup through the builder that owns it.
   */
  inner class HidePopup : AnAction(
    PyTablesBundle.message("popup.inspections.hide.popup.action.text"),
    PyTablesBundle.message("popup.inspections.hide.popup.action.description"),
    AllIcons.General.HideToolWindow
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      closePopUp()
    }
  }

  /**
   * Shown in the running header; it only calls the callback given to the builder, and the header
   * stays in its running form until changeHeaderToFinished is called.
   */
  inner class StopComputationAction : AnAction(
    PyTablesBundle.message("popup.inspections.stop.computation.action.text"),
    PyTablesBundle.message("popup.inspections.stop.computation.action.description"),
    AllIcons.Run.Stop
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      stopComputationAction()
    }
  }
}
