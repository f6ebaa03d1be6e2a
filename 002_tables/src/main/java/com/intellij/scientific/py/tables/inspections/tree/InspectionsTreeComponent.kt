/*
 * Checkbox tree that shows the given root of inspection result nodes with the custom renderer;
 * double-clicking a node expands or collapses it. updateRoot installs a new model built from the
 * same root object, so changes made to the root's children become visible.
 */
package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultTreeModel

class InspectionsTreeComponent(
  private val root: InspectionResultsTreeNode
) : CheckboxTree(
  InspectionsTreeCellRenderer(),
  CheckedTreeNode(),
  CheckboxTreeBase.CheckPolicy(true, true, true, true),
) {
  /**
   * Reads back the renderer passed to the superclass constructor, cast to its concrete type.
   */
  private val renderer = cellRenderer as InspectionsTreeCellRenderer

  init {
    setupTreeComponent()
  }

  fun updateRoot() {
    // A fresh model makes the tree reread the root's children after they have changed.
    model = DefaultTreeModel(root)
    invalidate()
  }

  override fun onDoubleClick(node: CheckedTreeNode?) {
    node?.let { toggleNodeExpansion(it) }
  }

  private fun toggleNodeExpansion(node: CheckedTreeNode) {
    val path = TreeUtil.getPathFromRoot(node)
    if (isExpanded(path)) {
      collapsePath(path)
    } else {
      expandPath(path)
    }
  }

  private fun setupTreeComponent() {
    cellRenderer = renderer
    // Replaces the empty placeholder root given to the superclass constructor with the real root.
    model = DefaultTreeModel(root)
  }
}
