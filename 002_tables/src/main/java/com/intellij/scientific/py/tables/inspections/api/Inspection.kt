/*
 * Catalogs table inspections, pairing each display name with a Python function name and a target,
 * which is rows unless stated; only constant columns targets columns.
 */
package com.intellij.scientific.py.tables.inspections.api

enum class Inspection(val inspectionName: String, val pythonFunctionName: String, val appliesTo: InspectionTarget = InspectionTarget.ROWS) {
  NONE_COUNT("None Count", "get_inspection_none_count"),
  DUPLICATE_ROWS("Duplicate Rows", "get_inspection_duplicate_rows"),
  OUTLIERS("Outliers", "get_inspection_outliers"),
  CONSTANT_COLUMNS("Constant Columns", "get_inspection_constant_columns", InspectionTarget.COLUMNS),
  ;

  companion object {
    /**
     * Case-sensitive exact match on display name; an unknown name throws.
     */
    fun fromString(name: String): Inspection {
      return entries.find {
        it.inspectionName == name
      } ?: throw IllegalArgumentException("Invalid inspection name")
    }
  }
}
