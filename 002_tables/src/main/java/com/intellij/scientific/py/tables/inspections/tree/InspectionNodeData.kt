/*
 * Holds the two strings a tree row shows, a label and a greyed display value, and builds them for
 * group rows and value rows. Parent rows get a column count as their value; child rows get the raw
 * value, with its share of the table's rows appended when the inspection counts rows and the value
 * is a whole number.
 */
package com.intellij.scientific.py.tables.inspections.tree

import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.py.tables.inspections.api.InspectionTarget
import java.util.Locale

data class InspectionNodeData(
  @NlsSafe val label: String,
  @NlsSafe val displayValue: String
) {
  companion object {
    private const val DEFAULT_PERCENTAGE_FORMAT = "%.1f"

    fun createParentNodeData(
      inspectionName: String,
      columnsCount: Int,
    ): InspectionNodeData {
      // Singular only for exactly one, so zero columns reads "0 columns".
      val columnLabel = if (columnsCount == 1) "column" else "columns"
      val processedValue = "$columnsCount $columnLabel"
      return InspectionNodeData(
        label = inspectionName,
        displayValue = processedValue
      )
    }

    fun createChildNodeWithFormattedValue(
      label: String,
      rawValue: String,
      tableRowsNumber: Int,
      appliesTo: InspectionTarget
    ): InspectionNodeData {
      val processedValue = try {
        if (shouldShowPercentage(rawValue, tableRowsNumber, appliesTo)) {
          formatWithPercentage(rawValue, tableRowsNumber)
        } else {
          rawValue
        }
      } catch (_: Exception) {
        rawValue
      }

      return InspectionNodeData(
        label = label,
        displayValue = processedValue
      )
    }

    private fun shouldShowPercentage(rawValue: String, tableRowsNumber: Int, appliesTo: InspectionTarget): Boolean {
      // A percentage needs a row target, a whole-number value and a positive row count; the last
      // check prevents division by zero.
      return appliesTo == InspectionTarget.ROWS && rawValue.toIntOrNull() != null && tableRowsNumber > 0
    }

    private fun formatWithPercentage(rawValue: String, tableRowsNumber: Int): String {
      val parsedValue = rawValue.toInt()
      // For example, rawValue "25" with 200 rows gives 25 / 200 * 100 = 12.5, shown as "25
      // (12.5%)".
      val sharePercentage = (parsedValue.toFloat() / tableRowsNumber) * 100
      // Locale.US keeps the decimal separator a dot whatever the user's locale is.
      val formattedShare = String.format(Locale.US, DEFAULT_PERCENTAGE_FORMAT, sharePercentage)
      return "$rawValue (${formattedShare}%)"
    }
  }
}
