// Stand-in for the IDE platform's com.intellij.ide: data contexts of components, the activity
// tracker that refreshes toolbars, stored properties, the browser and the core texts.
package com.intellij.ide

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Component
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.SwingUtilities

object DataManager {
  private const val PROVIDERS = "DataManager.providers"

  /**
   * The component answers data requests through the provider, after the providers it has already.
   */
  fun registerDataProvider(component: JComponent, provider: DataProvider) {
    @Suppress("UNCHECKED_CAST")
    val providers = component.getClientProperty(PROVIDERS) as List<DataProvider>? ?: emptyList()
    component.putClientProperty(PROVIDERS, providers + provider)
  }

  /**
   * Asks the providers of the component and then of its parents (a popup menu's invoker counts as its
   * parent); the first answer wins.
   */
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    var current = component
    var answer: Any? = null
    while (current != null && answer == null) {
      @Suppress("UNCHECKED_CAST")
      val providers = (current as? JComponent)?.getClientProperty(PROVIDERS) as List<DataProvider>?
      answer = providers?.firstNotNullOfOrNull { it.getData(dataId) }
      current = if (current is JPopupMenu) current.invoker else current.parent
    }
    answer
  }
}

class ActivityTracker {
  private val count = AtomicInteger()
  private val toolbars = Collections.newSetFromMap(WeakHashMap<ActionToolbar, Boolean>())

  fun addToolbar(toolbar: ActionToolbar) = synchronized(toolbars) { toolbars.add(toolbar) }

  /**
   * Reports activity: every toolbar updates its actions on the EDT.
   */
  fun inc() {
    count.incrementAndGet()
    SwingUtilities.invokeLater { synchronized(toolbars) { toolbars.toList() }.forEach { it.updateActionsImmediately() } }
  }

  companion object {
    private val instance = ActivityTracker()

    @JvmStatic
    fun getInstance(): ActivityTracker = instance
  }
}

object BrowserUtil {
  /**
   * There is no browser here: the address is reported on the standard output.
   */
  fun browse(url: String) {
    println("Browser: $url")
  }
}

object IdeCoreBundle {
  private val messages = mapOf("message.nothingToShow" to "Nothing to show")

  fun message(key: String): String = messages.getValue(key)
}
