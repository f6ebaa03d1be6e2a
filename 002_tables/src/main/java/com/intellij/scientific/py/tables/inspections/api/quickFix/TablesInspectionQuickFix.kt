/*
 * A quick fix bound to one Inspection that makes its change when apply is called.
 */
package com.intellij.scientific.py.tables.inspections.api.quickFix

import com.intellij.scientific.py.tables.inspections.api.Inspection

interface TablesInspectionQuickFix {

  val inspection: Inspection

  fun apply()
}
