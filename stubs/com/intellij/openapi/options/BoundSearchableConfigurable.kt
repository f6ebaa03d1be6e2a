// Stand-in for the IDE platform's settings page built from a UI DSL panel: apply writes the panel's
// bindings, reset reads them again.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundSearchableConfigurable(private val displayName: String, val helpTopic: String) {
  private var panel: DialogPanel? = null

  abstract fun createPanel(): DialogPanel

  abstract fun getId(): String

  fun getDisplayName(): String = displayName

  fun createComponent(): JComponent = panel ?: createPanel().also { panel = it }

  fun isModified(): Boolean = panel?.isModified() == true

  open fun apply() {
    panel?.apply()
  }

  open fun reset() {
    panel?.reset()
  }
}
