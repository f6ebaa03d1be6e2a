/*
 * Extension point through which plugins supply quick fixes for an inspection result. The tree
 * renderer calls hasAvailableProviders to decide whether fix checkboxes are shown at all.
 */
package com.intellij.scientific.py.tables.inspections.api.quickFix

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult

interface TableInspectionQuickFixProvider {
  companion object {
    val EP_NAME = ExtensionPointName.create<TableInspectionQuickFixProvider>("scientific.py.tables.tableInspectionQuickFixProvider")

    /**
     * True once any provider is registered; the extension list is read on each call, with nothing
     * cached here.
     */
    fun hasAvailableProviders() = EP_NAME.extensionList.isNotEmpty()
  }

  fun getQuickFixes(inspection: InspectionResult): List<TablesInspectionQuickFix>
}
