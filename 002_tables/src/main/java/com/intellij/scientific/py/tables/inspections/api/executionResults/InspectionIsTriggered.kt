/*
 * Two-valued YES or NO answer to whether an inspection is triggered.
 */
package com.intellij.scientific.py.tables.inspections.api.executionResults

enum class InspectionIsTriggered {
  YES, NO
}
