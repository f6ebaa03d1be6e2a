// Stand-in for the IDE platform's vertical layout: children one under the other at their preferred
// height, [gap] apart, as wide as the container.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

/**
 * The alignment argument is never read, so each visible child is stretched to the container's
 * width; the platform's layout places children by that alignment.
 */
class VerticalLayout(private val gap: Int, private val alignment: Int = 0) : LayoutManager {
  /**
   * Constraints given when a child is added are ignored, so every child stacks from the top; the
   * platform's layout can also place children in its top, centre and bottom groups.
   */
  override fun addLayoutComponent(name: String?, comp: Component?) = Unit
  override fun removeLayoutComponent(comp: Component?) = Unit

  override fun preferredLayoutSize(parent: Container): Dimension {
    val visible = parent.components.filter { it.isVisible }
    val insets = parent.insets
    return Dimension((visible.maxOfOrNull { it.preferredSize.width } ?: 0) + insets.left + insets.right,
                     visible.sumOf { it.preferredSize.height } + gap * maxOf(0, visible.size - 1) + insets.top + insets.bottom)
  }

  override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    var y = insets.top
    for (component in parent.components.filter { it.isVisible }) {
      val height = component.preferredSize.height
      component.setBounds(insets.left, y, parent.width - insets.left - insets.right, height)
      y += height + gap
    }
  }
}
