// Stand-in for the IDE platform's dialog panel: a panel made by the UI DSL that applies, resets and
// compares its bindings.
package com.intellij.openapi.ui

import javax.swing.JPanel

class DialogPanel internal constructor(private val applies: List<() -> Unit>,
                                       private val resets: List<() -> Unit>,
                                       private val modifiedChecks: List<() -> Boolean>) : JPanel() {
  fun apply() = applies.forEach { it() }
  fun reset() = resets.forEach { it() }
  fun isModified(): Boolean = modifiedChecks.any { it() }
}
