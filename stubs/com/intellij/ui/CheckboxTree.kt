// Stand-in for the IDE platform's checkbox tree: a tree of checked nodes, each drawn with a checkbox
// and coloured text; a double click goes to onDoubleClick.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeCellRenderer

open class CheckedTreeNode(userObject: Any? = null) : DefaultMutableTreeNode(userObject) {
  var isChecked: Boolean = true
}

/**
 * Text made of fragments, each with its own attributes.
 */
class SimpleColoredComponent : JLabel() {
  private val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()

  fun append(fragment: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES, isMainText: Boolean = false) {
    fragments.add(fragment to attributes)
    text = "<html>" + fragments.joinToString("") { (text, attrs) ->
      val escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(" ", "&nbsp;")
      attrs.fgColor?.let { "<font color='#%06x'>%s</font>".format(it.rgb and 0xFFFFFF, escaped) } ?: escaped
    } + "</html>"
  }

  fun clear() {
    fragments.clear()
    text = ""
  }
}

open class CheckboxTreeBase {
  class CheckPolicy(val checkChildrenWithCheckedParent: Boolean, val uncheckChildrenWithUncheckedParent: Boolean,
                    val checkParentWithCheckedChild: Boolean, val uncheckParentWithUncheckedChild: Boolean)
}

open class CheckboxTree(renderer: CheckboxTreeCellRenderer, root: CheckedTreeNode, val checkPolicy: CheckboxTreeBase.CheckPolicy) :
  JTree(DefaultTreeModel(root)) {
  init {
    // The setter, not JTree's protected field of the same name, so the tree's UI hears of it.
    setCellRenderer(renderer)
    // Double clicks are left to onDoubleClick, not toggled by JTree too.
    toggleClickCount = 0
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2) onDoubleClick(getPathForLocation(e.x, e.y)?.lastPathComponent as? CheckedTreeNode)
      }
    })
  }

  protected open fun onDoubleClick(node: CheckedTreeNode?) {
  }

  abstract class CheckboxTreeCellRenderer : JPanel(BorderLayout()), TreeCellRenderer {
    val textRenderer: SimpleColoredComponent = SimpleColoredComponent()
    val checkbox: JCheckBox = JCheckBox()

    init {
      isOpaque = false
      add(checkbox, BorderLayout.WEST)
      add(textRenderer, BorderLayout.CENTER)
    }

    override fun getTreeCellRendererComponent(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int,
                                              hasFocus: Boolean): Component {
      textRenderer.clear()
      checkbox.isSelected = (value as? CheckedTreeNode)?.isChecked == true
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
      return this
    }

    abstract fun customizeRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean)
  }
}
