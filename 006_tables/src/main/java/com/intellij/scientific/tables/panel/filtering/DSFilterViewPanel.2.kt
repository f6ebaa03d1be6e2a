package com.intellij.scientific.tables.panel.filtering

import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.Key

@JvmField
internal val FILTER_GRID_KEY: Key<DSFilterViewPanel> = Key<DSFilterViewPanel>("FILTER_GRID_KEY")

/**
 * Returns null when the context carries no data grid or the grid has no filter panel attached.
 */
internal fun findFilterViewPanel(context: DataContext): DSFilterViewPanel? {
  val grid = context.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return null
  return grid.getUserData(FILTER_GRID_KEY)
}
