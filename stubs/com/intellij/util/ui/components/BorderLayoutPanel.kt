// Stand-in for the IDE platform's border layout panel.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

/**
 * Unlike the platform class, this stub has no addToBottom and no constructor taking gaps.
 */
open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToCenter(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
  fun addToTop(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.NORTH) }
  fun addToLeft(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.WEST) }
  fun addToRight(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.EAST) }
}
