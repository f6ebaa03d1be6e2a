// Stand-in for the IDE platform's UI helpers: borders, theme colours and insets, fonts.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Font
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.UIManager
import javax.swing.border.Border

object JBUI {
  object Borders {
    @JvmStatic
    fun empty(): Border = BorderFactory.createEmptyBorder()

    @JvmStatic
    fun empty(topAndBottom: Int, leftAndRight: Int): Border = BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight)

    @JvmStatic
    fun customLine(color: Color, top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createMatteBorder(top, left, bottom, right, color)
  }

  /**
   * Theme colours and insets are fixed values here, while the platform reads them from the current
   * look and feel.
   */
  object CurrentTheme {
    object Label {
      @JvmStatic
      fun disabledForeground(selected: Boolean): Color = if (selected) Color.WHITE else Color.GRAY
    }

    object Popup {
      @JvmStatic
      fun headerBackground(active: Boolean): Color = if (active) Color(0xEBECF0) else Color(0xF7F8FA)

      @JvmStatic
      fun headerInsets(): Insets = Insets(8, 12, 8, 8)

      @JvmStatic
      fun separatorColor(): Color = Color(0xD3D5DB)
    }

    object ToolWindow {
      @JvmStatic
      fun background(): Color = UIManager.getColor("Panel.background") ?: Color(0xF7F8FA)
    }

    object Editor {
      @JvmField
      val BORDER_COLOR: Color = Color(0xD3D5DB)
    }
  }
}

object JBFont {
  @JvmStatic
  fun label(): Font = UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13)
}
