/*
 * Builds a settings page whose two controls are bound to the shared DSTablesSettingsState
 * instance: a combo box for the default statistics panel mode and a checkbox for showing numpy,
 * torch and tensorflow values as a table. The base class copies the control values into that state
 * on apply. The overridden apply then announces the change on the application message bus, so
 * listeners see the stored values.
 */
package com.intellij.scientific.tables.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.settings.DSTablesSettingsChangeListener
import com.intellij.scientific.tables.settings.DSTablesSettingsState
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.database.DataGridBundle
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.ui.SimpleListCellRenderer

internal class DSTablesSettingsConfigurable : BoundSearchableConfigurable(DSTableBundle.message("settings.ds.table.main.page"), "language") {
  companion object {
    const val ID = "DSTables"
  }

  override fun getId(): String = ID

  override fun createPanel(): DialogPanel {
    val settings: DSTablesSettingsState = DSTablesSettingsState.instance
    return panel {
      group(DSTableBundle.message("settings.ds.table.column.statistics.group")) {
        row {
          label(DSTableBundle.message("settings.ds.table.column.set.default.mode"))
          // The renderer labels each of the three modes with its DataGridBundle text. The setter
          // below skips null selections, so the stored mode keeps its last non-null value.
          comboBox(StatisticsPanelMode.entries, SimpleListCellRenderer.create("") {
            when (it!!) {
              StatisticsPanelMode.OFF -> DataGridBundle.message("action.StatisticsPanel.Show.Off.text")
              StatisticsPanelMode.COMPACT -> DataGridBundle.message("action.StatisticsPanel.Show.Compact.text")
              StatisticsPanelMode.DETAILED -> DataGridBundle.message("action.StatisticsPanel.Show.Detailed.text")
            }
          })
            .bindItem({ settings.statisticsPanelsDefaultMode  }, { newValue -> if (newValue != null) settings.statisticsPanelsDefaultMode = newValue })
        }
      }
      group(DSTableBundle.message("settings.table.numpy.display.group")) {
        row {
          checkBox(DSTableBundle.message("settings.table.numpy.display.checkbox")).bindSelected(settings::numpyTorchTensorflowDisplayAsTable)
        }
      }
    }
  }

  override fun apply() {
    // This must run before the notification. Otherwise listeners would read the previous settings.
    super.apply()
    dsTablesSettingsChanged()
  }

  private fun dsTablesSettingsChanged() {
    // syncPublisher calls every subscriber of the topic on the current thread before returning.
    ApplicationManager.getApplication().messageBus
      .syncPublisher(DSTablesSettingsChangeListener.DS_TABLES_SETTINGS_TOPIC)
      .settingsChanged()
  }
}
