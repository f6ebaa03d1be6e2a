/*
 * Gates the table inspection feature on a registry flag that defaults to off and on the table
 * being a dynamic pandas data frame, and, for auto-start only, on its size. canRunInspection
 * applies the first two checks, and canAutoStartInspection adds the size limit. A table of 150,000
 * rows can therefore be inspected but is not started automatically. A table with no data-source
 * retriever fails every check.
 */
package com.intellij.scientific.py.tables.inspections.utils

import com.intellij.openapi.util.registry.Registry
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.panel.DSTableImpl

object TableInspectionSupportService {
  private const val REGISTRY_KEY = "tables.show.inspection.action"

  private const val MAX_ROWS = 100_000

  private const val MAX_COLUMNS = 200

  private fun isFeatureEnabled(): Boolean {
    return Registry.`is`(REGISTRY_KEY, false)
  }

  private fun isTableSupported(table: DSTableImpl): Boolean {
    val retriever = table.tableDataRetrieverFromDataSource ?: return false
    return retriever.isDynamicTable && retriever.dataFrameInfo.tableType == DSTableDataType.PANDAS_DATA_FRAME
  }

  private fun isWithinSizeConstraints(table: DSTableImpl): Boolean {
    val retriever = table.tableDataRetrieverFromDataSource ?: return false
    // Both bounds are inclusive, so exactly 100,000 rows and 200 columns still pass.
    return retriever.nRows <= MAX_ROWS && retriever.nColumns <= MAX_COLUMNS
  }

  fun canAutoStartInspection(table: DSTableImpl): Boolean {
    return isFeatureEnabled() && isTableSupported(table) && isWithinSizeConstraints(table)
  }

  fun canRunInspection(table: DSTableImpl): Boolean {
    return isFeatureEnabled() && isTableSupported(table)
  }
}
