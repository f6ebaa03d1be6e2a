/*
 * Turns inspection results into checkbox tree nodes. buildInspectionTreeNode picks a shape from
 * the type of the result's details: whole-dataframe details become one value node, per-column
 * details become a parent node showing the column count with one child per column, and missing
 * details yield no node. The row count passed in lets child values show their share of the table.
 */
package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.scientific.py.tables.inspections.api.InspectionTarget
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResultDetailsAllDataframe
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResultDetailsPerColumn

object InspectionNodeFactory {
  fun createRoot(): InspectionResultsTreeNode {
    val nodeData = InspectionNodeData("Root", "")
    return InspectionResultsTreeNode(nodeData)
  }

  fun buildInspectionTreeNode(inspectionResults: InspectionResult, tableRowsNumber: Int): InspectionResultsTreeNode? {
    return when (val details = inspectionResults.inspectionResultDetails) {
      is InspectionResultDetailsAllDataframe -> {
        buildValueTreeNode(inspectionResults, details.value, tableRowsNumber)
      }
      is InspectionResultDetailsPerColumn -> {
        buildGroupTreeNode(inspectionResults, details, tableRowsNumber)
      }
      // Results without details produce no node, so callers must handle null.
      null -> null
    }
  }

  private fun buildValueTreeNode(
    inspectionResults: InspectionResult,
    value: String,
    tableRowsNumber: Int
  ): InspectionResultsTreeNode {
    // The target is fixed to ROWS rather than taken from the inspection, so a whole-number value
    // gets a percentage whenever the row count is positive.
    val nodeData = InspectionNodeData.createChildNodeWithFormattedValue(
      label = inspectionResults.inspection.inspectionName,
      rawValue = value,
      tableRowsNumber = tableRowsNumber,
      appliesTo = InspectionTarget.ROWS
    )
    return InspectionResultsTreeNode(nodeData)
  }

  private fun buildGroupTreeNode(
    inspectionResults: InspectionResult,
    details: InspectionResultDetailsPerColumn,
    tableRowsNumber: Int
  ): InspectionResultsTreeNode {
    val columnsValues = details.value

    val parentNodeData = InspectionNodeData.createParentNodeData(
      inspectionName = inspectionResults.inspection.inspectionName,
      columnsCount = columnsValues.size
    )

    val parentNode = InspectionResultsTreeNode(parentNodeData)

    // The first component of each entry becomes the child label and the second its raw value.
    // Children keep the list's order and use the inspection's own target, so only row-targeted
    // inspections show percentages here.
    columnsValues.forEach { (columnName, columnValue) ->
      val childNodeData = InspectionNodeData.createChildNodeWithFormattedValue(
        label = columnName,
        rawValue = columnValue,
        tableRowsNumber = tableRowsNumber,
        appliesTo = inspectionResults.inspection.appliesTo
      )
      val childNode = InspectionResultsTreeNode(childNodeData)
      parentNode.add(childNode)
    }

    return parentNode
  }
}
