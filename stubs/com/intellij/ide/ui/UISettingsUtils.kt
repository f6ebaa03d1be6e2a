// Stand-in for the IDE platform's UI settings: the editor font size.
package com.intellij.ide.ui

class UISettingsUtils {
  val scaledEditorFontSize: Float = 13f

  companion object {
    @JvmStatic
    fun getInstance(): UISettingsUtils = UISettingsUtils()
  }
}
