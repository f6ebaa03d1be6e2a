// Stand-in for the IDE platform's UI scale; the scale is 1.
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic
  fun scale(value: Int): Int = value
}
