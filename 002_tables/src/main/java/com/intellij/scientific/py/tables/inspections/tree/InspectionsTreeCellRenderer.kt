/*
 * Draws each inspection tree row as its label followed by its value in grey, and shows a fallback
 * message for nodes that carry no InspectionNodeData. The row's checkbox is visible only while
 * some quick-fix provider is registered, and this is checked again on every render.
 */
package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.scientific.py.tables.PyTablesBundle
import com.intellij.scientific.py.tables.inspections.api.quickFix.TableInspectionQuickFixProvider
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree

class InspectionsTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer() {

  override fun customizeRenderer(
    tree: JTree,
    value: Any,
    selected: Boolean,
    expanded: Boolean,
    leaf: Boolean,
    row: Int,
    hasFocus: Boolean,
  ) {
    // Values that are not checked tree nodes are left unrendered.
    val node = value as? CheckedTreeNode ?: return
    val nodeData = node.userObject
    if (nodeData is InspectionNodeData) {
      // Two trailing spaces separate the label from the grey value.
      val inspectionNameWithSpace = "${nodeData.label}  "
      // The final true marks the label as the fragment's main text.
      textRenderer.append(inspectionNameWithSpace, SimpleTextAttributes.REGULAR_ATTRIBUTES, true)

      val inspectionResultsValue = nodeData.displayValue
      textRenderer.append(inspectionResultsValue, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    } else {
      textRenderer.append(PyTablesBundle.message("popup.inspections.finished.unknown.results"))
    }

    setupQuickFixCheckbox()
  }

  private fun setupQuickFixCheckbox() {
    checkbox.isVisible = TableInspectionQuickFixProvider.hasAvailableProviders()
  }
}
