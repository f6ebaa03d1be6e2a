/*
 * Checkbox tree node that wraps InspectionNodeData as its user object, starts unchecked and sorts
 * by label.
 */
package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.ui.CheckedTreeNode

class InspectionResultsTreeNode(val nodeData: InspectionNodeData) : CheckedTreeNode(nodeData),
                                                                    Comparable<InspectionResultsTreeNode> {
  init {
    isChecked = false
  }

  val text: String get() = nodeData.label
  override fun compareTo(other: InspectionResultsTreeNode): Int {
    // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha".
    return text.compareTo(other.text)
  }
}
