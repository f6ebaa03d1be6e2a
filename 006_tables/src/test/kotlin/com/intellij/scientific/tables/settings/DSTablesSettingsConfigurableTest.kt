/*
 * Checks the tables settings page end to end. reset loads the defaults into its combo box and
 * check box, and apply stores the choices, publishes one change on the settings topic and writes
 * them to the options file. The file is then edited and read by a new settings state. A grid
 * opened afterwards gets a statistics header in the stored mode. The order matters: the grid is
 * opened only after DETAILED has been stored.
 */
package com.intellij.scientific.tables.settings

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsPanelMode
import com.intellij.database.run.ui.table.statisticsPanel.StatisticsTableHeader
import com.intellij.idea.PluginHost
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.scientific.tables.TablesTestFixture.findComponent
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import java.io.File
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DSTablesSettingsConfigurableTest {
  private val python = python("import pandas as pd\ndf = pd.DataFrame({'a': [1, 2]})")

  @Test
  fun `apply stores the settings, tells the listeners and the next table and start use them`() {
    var told = 0
    // The subscription is made before apply, so the single publish is counted in told.
    ApplicationManager.getApplication().messageBus.connect().subscribe(DSTablesSettingsChangeListener.DS_TABLES_SETTINGS_TOPIC,
                                                                       DSTablesSettingsChangeListener { told++ })
    // single() fails unless the host creates exactly one configurable.
    val configurable = PluginHost.createConfigurables().single()
    val page = onEdt { configurable.createComponent() as JPanel }
    @Suppress("UNCHECKED_CAST")
    val mode = page.findComponent(JComboBox::class.java) as JComboBox<StatisticsPanelMode>
    val numpy = page.findComponent(JCheckBox::class.java)!!
    onEdt {
      configurable.reset()
      // The defaults after reset are statistics off and the numpy/torch/tensorflow table display
      // on.
      assertEquals(StatisticsPanelMode.OFF to true, mode.selectedItem to numpy.isSelected)
      // The labels come from the combo's renderer, which turns each mode into its shown text.
      val labels = (0 until mode.itemCount).map { (mode.renderer.getListCellRendererComponent(javax.swing.JList(), mode.getItemAt(it), it, false, false) as JLabel).text }
      assertEquals(listOf("Off", "Compact", "Detailed"), labels)
      mode.selectedItem = StatisticsPanelMode.DETAILED
      numpy.isSelected = false
      configurable.apply()
    }
    assertEquals(1, told)
    assertEquals(StatisticsPanelMode.DETAILED to false, DSTablesSettingsState.instance.let { it.statisticsPanelsDefaultMode to it.numpyTorchTensorflowDisplayAsTable })

    val file = File(PathManager.getOptionsPath(), "ds-tables-settings-state.xml")
    // A stored false is flipped to true in the file, and a fresh state reading true shows that the
    // state loads this file rather than copying the running instance.
    file.writeText(file.readText().replace("name=\"showDGLocalFiltersInDataView\" value=\"false\"", "name=\"showDGLocalFiltersInDataView\" value=\"true\""))
    val restarted = DSTablesSettingsState()
    assertEquals(Triple(StatisticsPanelMode.DETAILED, false, true),
                 Triple(restarted.statisticsPanelsDefaultMode, restarted.numpyTorchTensorflowDisplayAsTable, restarted.showDGLocalFiltersInDataView))

    val view = openGrid(python, "df").resultView as TableResultView
    // The header is swapped only after loading completes, so the test polls for it.
    waitFor("the statistics header") { view.tableHeader is StatisticsTableHeader }
    assertEquals(StatisticsPanelMode.DETAILED, (view.tableHeader as StatisticsTableHeader).mode)
    // Changing the stored state behind the page makes isModified compare against OFF.
    onEdt { DSTablesSettingsState.instance.statisticsPanelsDefaultMode = StatisticsPanelMode.OFF }
    // With the stored mode now OFF, choosing COMPACT on the page counts as a change.
    assertTrue(onEdt { mode.selectedItem = StatisticsPanelMode.COMPACT; configurable.isModified() })
  }
}
