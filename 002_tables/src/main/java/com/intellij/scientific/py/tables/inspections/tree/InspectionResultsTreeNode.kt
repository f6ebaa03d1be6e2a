package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.ui.CheckedTreeNode

class InspectionResultsTreeNode(val oneNode: InspectionNodeData) : CheckedTreeNode(oneNode),
                                                                   java.lang.Comparable<InspectionResultsTreeNode> {
  init {
    // Every node starts unchecked.
    isChecked = false
  }

  val text: String get() = oneNode.label
  /**
   * Ordering uses the label alone, with case-sensitive String comparison.
   */
  override fun compareTo(other: InspectionResultsTreeNode): Int {
    return text.compareTo(other.text)
  }
}
