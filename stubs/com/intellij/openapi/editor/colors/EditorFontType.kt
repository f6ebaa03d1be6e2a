// Stand-in for the IDE platform's editor fonts.
package com.intellij.openapi.editor.colors

import java.awt.Font

enum class EditorFontType {
  PLAIN;

  companion object {
    @JvmStatic
    fun getGlobalPlainFont(): Font = Font(Font.MONOSPACED, Font.PLAIN, 13)
  }
}
