/*
 * Creates table tabs and schedules their data loads. getContent builds a table through
 * DSTableProviderImpl, wraps it in a tab whose lifetime controls the table's, and attaches it to
 * the main panel. updateData queues a reload on the UI thread and cancels it if the panel's
 * disposable is disposed first.
 */
package com.intellij.scientific.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.registry.Registry
import com.intellij.scientific.tables.DSTableDataException
import com.intellij.scientific.tables.api.DSPanelInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.DSTableViewer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory

import javax.swing.JComponent

fun updateData(project: Project, @NlsSafe commandText: String, viewer: DSTableViewer, panelInfo: DSPanelInfo, dataType: DSTableDataType?) {
  val task = UpdateTableContentTask(project, commandText, viewer, panelInfo, dataType)
  // If the panel is disposed before the queued task runs, the task is marked canceled.
  Disposer.register(panelInfo.disposable) {
    task.setCanceled(true)
  }
  // invokeLater runs the task on the UI thread later, so this function returns before any data is
  // loaded.
  ApplicationManager.getApplication().invokeLater(task)
}

private fun createContent(@NlsContexts.TabTitle title: String, panel: JComponent, disposable: Disposable): Content {
  val contentFactory = ContentFactory.getInstance()
  val content: Content = contentFactory.createContent(panel, title, false)
  // setShouldDisposeContent plus the registration below mean that closing the tab also disposes
  // the table.
  content.setShouldDisposeContent(true)
  Disposer.register(content, disposable)
  return content
}

private fun initContent(project: Project, @NlsContexts.TabTitle title: String, panelInfo: DSPanelInfo?, dataType: DSTableDataType?): Content {
  // Hierarchical tables require both the registry flag and the EXTERNAL data type. With the
  // default false flag, every type gets a flat table.
  val enableHierarchicalSupport = Registry.`is`("grid.tables.hierarchical.enabled", false) && dataType == DSTableDataType.EXTERNAL
  val table = DSTableProviderImpl.createTable(project, panelInfo, enableHierarchicalSupport = enableHierarchicalSupport)
  val content: Content = createContent(title, table.component, table.disposable)
  content.putUserData(DS_TABLE_KEY, table)
  // Lets actions find this table under DS_TABLE_DATA_KEY. Any other data id gets null.
  table.addDataProvider { id ->  if (DS_TABLE_DATA_KEY.`is`(id)) table else null }
  return content
}

internal fun getContent(project: Project, @NlsSafe commandText: String, panelInfo: DSPanelInfo?, dataType: DSTableDataType?): Content {
  val content = initContent(project, commandText, panelInfo, dataType)
  // Throws when panelInfo or its main panel is null.
  if (panelInfo?.mainPanel == null) throw DSTableDataException("The main panel for the new content is null")
  // In headless mode the component is not added to the panel, but the content is still returned.
  if (!ApplicationManager.getApplication().isHeadlessEnvironment) panelInfo.mainPanel.add(content.component)
  return content
}
