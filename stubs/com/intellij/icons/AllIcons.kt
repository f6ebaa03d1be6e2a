// Stand-in for the IDE platform's icons: small coloured shapes, each with its own colour.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * Each icon here paints a filled circle of its own colour on a 16-pixel square, unlike the
 * platform's AllIcons, which loads image files.
 */
class ShapeIcon(private val name: String, private val color: Color) : Icon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.color = color
    g.fillOval(x + 2, y + 2, iconWidth - 4, iconHeight - 4)
  }

  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
  override fun toString(): String = name
}

object AllIcons {
  object General {
    @JvmField val ShowWarning: Icon = ShapeIcon("ShowWarning", Color.ORANGE)
    @JvmField val GreenCheckmark: Icon = ShapeIcon("GreenCheckmark", Color(0, 160, 0))
    @JvmField val BalloonWarning: Icon = ShapeIcon("BalloonWarning", Color(230, 160, 0))
    @JvmField val HideToolWindow: Icon = ShapeIcon("HideToolWindow", Color.GRAY)
    @JvmField val Error: Icon = ShapeIcon("Error", Color.RED)
  }

  object Actions {
    @JvmField val More: Icon = ShapeIcon("More", Color.DARK_GRAY)
    @JvmField val Help: Icon = ShapeIcon("Help", Color.BLUE)
  }

  object Run {
    @JvmField val Stop: Icon = ShapeIcon("Stop", Color(200, 0, 0))
  }
}
