/*
 * Keeps table view settings in ds-tables-settings-state.xml as a State data class. Getters read
 * the current state, and setters go through updateState with a modified copy. The statistics panel
 * mode is marked with ReportValue, and the component is declared with reportStatistic. The
 * instance accessor returns the registered service.
 */
package com.intellij.scientific.tables.settings

import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.openapi.components.ReportValue
import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.PlatformUtils

@com.intellij.openapi.components.State(name = "DSTablesSettingsState",
       storages = [Storage("ds-tables-settings-state.xml")],
       reportStatistic = true
)
class DSTablesSettingsState : SerializablePersistentStateComponent<DSTablesSettingsState.State>(State()) {

  companion object {
    /**
     * Calls service() on each access rather than caching the object here.
     */
    val instance: DSTablesSettingsState
      get() = service()
  }

  var statisticsPanelsDefaultMode: StatisticsPanelMode
    get() = state.statisticsPanelsDefaultMode
    set(value) = updateState { it.copy(statisticsPanelsDefaultMode = value) }

  var numpyTorchTensorflowDisplayAsTable: Boolean
    get() = state.numpyTorchTensorflowDisplayAsTable
    set(value) = updateState { it.copy(numpyTorchTensorflowDisplayAsTable = value) }

  /**
   * Has no setter, so it changes only through the stored state.
   */
  val showDGLocalFiltersInDataView: Boolean
    get() = state.showDGLocalFiltersInDataView

  data class State(
    @get:ReportValue
    var statisticsPanelsDefaultMode: StatisticsPanelMode = if (PlatformUtils.isDataSpell()) StatisticsPanelMode.COMPACT else StatisticsPanelMode.OFF,
    var numpyTorchTensorflowDisplayAsTable: Boolean = true,
    var showDGLocalFiltersInDataView: Boolean = false
  )
}
