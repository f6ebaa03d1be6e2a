// Stand-in for the IDE platform's actions: presentations, events, groups, data keys and contexts,
// the action manager, toolbars and popup menus.
package com.intellij.openapi.actionSystem

import com.intellij.ide.ActivityTracker
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.util.Key
import java.awt.FlowLayout
import java.awt.event.InputEvent
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import javax.swing.AbstractButton
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JToggleButton
import javax.swing.KeyStroke

/**
 * Nested groups are expanded recursively into their leaf actions. A toolbar keeps one cloned
 * presentation per action, so changes made in update persist. Each toolbar update removes and
 * rebuilds every button from the data context of the target component, or of the panel while none
 * is set. A click performs the action and reports activity, which updates all toolbars again. A
 * toolbar is always a left-aligned row and ignores the horizontal argument, unlike the platform. A
 * popup menu updates fresh clones once when it is made and never refreshes its items; a hidden
 * action gets no item.
 */
enum class ActionUpdateThread { EDT, BGT }

class Presentation(var text: String? = null) {
  var description: String? = null
  var icon: Icon? = null
  var isVisible: Boolean = true
  var isEnabled: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }
  private val clientProperties = HashMap<Key<*>, Any?>()

  fun <T> putClientProperty(key: Key<T>, value: T?) {
    clientProperties[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: Key<T>): T? = clientProperties[key] as T?

  fun clone(): Presentation = Presentation(text).also {
    it.description = description
    it.icon = icon
    it.isVisible = isVisible
    it.isEnabled = isEnabled
    it.clientProperties.putAll(clientProperties)
  }
}

class DataKey<T> private constructor(val name: String) {
  fun `is`(dataId: String): Boolean = dataId == name

  companion object {
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?
}

class AnActionEvent(val dataContext: DataContext, val presentation: Presentation, val place: String, val inputEvent: InputEvent? = null) {
  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)
}

abstract class AnAction(text: String? = null, description: String? = null, icon: Icon? = null) {
  val templatePresentation: Presentation = Presentation(text).also {
    it.description = description
    it.icon = icon
  }

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  open fun update(e: AnActionEvent) {
  }

  abstract fun actionPerformed(e: AnActionEvent)
}

abstract class ToggleAction(text: String? = null) : AnAction(text) {
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

/**
 * A group is not performed: its children are shown in its place.
 */
abstract class ActionGroup(text: String? = null) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) = throw UnsupportedOperationException("A group is not performed")
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = actions.toMutableList()

  fun add(action: AnAction) {
    children.add(action)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?)

class ActionPopupMenu(val component: JPopupMenu)

class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun registerAction(id: String, action: AnAction) {
    actions[id] = action
  }

  fun getAction(id: String): AnAction? = actions[id]

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = ActionToolbarImpl(place, group)

  /**
   * The menu holds the group's visible actions as they are updated when it is made.
   */
  fun createActionPopupMenu(place: String, group: ActionGroup): ActionPopupMenu {
    val menu = JPopupMenu()
    val context = DataManager.getDataContext(menu)
    for (action in flatten(group, AnActionEvent(context, group.templatePresentation.clone(), place))) {
      val event = AnActionEvent(context, action.templatePresentation.clone(), place)
      action.update(event)
      if (!event.presentation.isVisible) continue
      menu.add(JMenuItem(event.presentation.text, event.presentation.icon).apply {
        isEnabled = event.presentation.isEnabled
        addActionListener { action.actionPerformed(event) }
      })
    }
    return ActionPopupMenu(menu)
  }

  companion object {
    private val instance = ActionManager()

    @JvmStatic
    fun getInstance(): ActionManager = instance

    internal fun flatten(group: ActionGroup, e: AnActionEvent): List<AnAction> =
      group.getChildren(e).flatMap { if (it is ActionGroup) flatten(it, e) else listOf(it) }
  }
}

/**
 * Shows a button for each visible action of the group, updated now and whenever activity is
 * reported; each action keeps its presentation between updates.
 */
class ActionToolbarImpl(private val place: String, private val group: ActionGroup) : ActionToolbar {
  private val panel = object : JPanel(FlowLayout(FlowLayout.LEFT, 2, 0)) {
    override fun addNotify() {
      super.addNotify()
      javax.swing.SwingUtilities.invokeLater { updateActionsImmediately() }
    }
  }
  private var target: JComponent? = null
  private val presentations = IdentityHashMap<AnAction, Presentation>()

  init {
    ActivityTracker.getInstance().addToolbar(this)
    updateActionsImmediately()
  }

  override fun getComponent(): JComponent = panel

  override fun getTargetComponent(): JComponent? = target

  override fun setTargetComponent(component: JComponent?) {
    target = component
    updateActionsImmediately()
  }

  private fun event(action: AnAction): AnActionEvent =
    AnActionEvent(DataManager.getDataContext(target ?: panel), presentations.getOrPut(action) { action.templatePresentation.clone() }, place)

  override fun updateActionsImmediately() {
    panel.removeAll()
    for (action in ActionManager.flatten(group, AnActionEvent(DataManager.getDataContext(target ?: panel), group.templatePresentation, place))) {
      val event = event(action)
      action.update(event)
      val presentation = event.presentation
      if (!presentation.isVisible) continue
      val button: AbstractButton = if (action is ToggleAction) JToggleButton().apply { isSelected = action.isSelected(event) } else JButton()
      val showText = presentation.icon == null || presentation.getClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR) == true
      button.icon = presentation.icon
      button.text = if (showText) presentation.text else null
      button.toolTipText = presentation.description ?: presentation.text
      button.isEnabled = presentation.isEnabled
      button.addActionListener {
        action.actionPerformed(event(action))
        ActivityTracker.getInstance().inc()
      }
      panel.add(button)
    }
    panel.revalidate()
    panel.repaint()
  }
}
