// Stand-in for the IDE platform's keymap texts.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.KeyboardShortcut
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

object KeymapUtil {
  @JvmStatic
  fun getShortcutText(shortcut: KeyboardShortcut): String =
    listOfNotNull(shortcut.firstKeyStroke, shortcut.secondKeyStroke).joinToString(", ") { keyStrokeText(it) }

  /**
   * AWT key texts are used on every OS, so a Mac gets no modifier symbols as the platform's keymap
   * gives there.
   */
  private fun keyStrokeText(keyStroke: KeyStroke): String {
    val modifiers = InputEvent.getModifiersExText(keyStroke.modifiers)
    val key = KeyEvent.getKeyText(keyStroke.keyCode)
    return if (modifiers.isEmpty()) key else "$modifiers+$key"
  }
}
