/*
 * Subscribes, for each opened project, to the table-created topic and starts inspections for every
 * new table that passes the auto-start checks.
 */
package com.intellij.scientific.py.tables.inspections.utils

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.scientific.py.tables.inspections.InspectionsController
import com.intellij.scientific.tables.utils.DSTablesCreatedEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TableInspectionsAutoStartActivity(private val coroutineScope: CoroutineScope) : ProjectActivity {
  override suspend fun execute(project: Project) {
    project.messageBus
      .connect()
      .subscribe(DSTablesCreatedEventListener.DS_TABLE_CREATED_TOPIC, DSTablesCreatedEventListener { table ->
        if (TableInspectionSupportService.canAutoStartInspection(table)) {
          // The check runs on the listener's thread, while runInspections is launched on the EDT
          // within the injected coroutine scope, so the listener returns without waiting for
          // inspections to finish.
          coroutineScope.launch(Dispatchers.EDT) {
            InspectionsController.runInspections(table)
          }
        }
      })
  }
}
