// Stand-in for the IDE platform's tree helpers.
package com.intellij.util.ui.tree

import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

object TreeUtil {
  @JvmStatic
  fun getPathFromRoot(node: TreeNode): TreePath = generateSequence(node) { it.parent }.toList().asReversed().let { TreePath(it.toTypedArray()) }
}
