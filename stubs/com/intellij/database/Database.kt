// Stand-in for the data grid's texts and data keys.
package com.intellij.database

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.DataKey

object DataGridBundle {
  private val messages = mapOf("action.StatisticsPanel.Show.Off.text" to "Off",
                               "action.StatisticsPanel.Show.Compact.text" to "Compact",
                               "action.StatisticsPanel.Show.Detailed.text" to "Detailed")

  /**
   * Holds only these three texts, unlike the real bundle read from a properties file; any other
   * key throws NoSuchElementException here.
   */
  fun message(key: String): String = messages.getValue(key)
}

object DatabaseDataKeys {
  @JvmField
  val DATA_GRID_KEY: DataKey<DataGrid> = DataKey.create("DATA_GRID_KEY")
}
