/*
 * Calls getContent for the panel and, when that content carries a table under DS_TABLE_KEY, starts
 * that table's updateData with the command text and viewer. The volatile flag lets another thread
 * cancel the task, but run reads it only once, at its start, so cancelling after that point does
 * not stop the update.
 */
package com.intellij.scientific.tables.panel

import com.intellij.openapi.project.Project
import com.intellij.scientific.tables.api.DSPanelInfo
import com.intellij.scientific.tables.api.DSTableDataType
import com.intellij.scientific.tables.api.DSTableViewer

/**
 * Creates the content with the table, then loads the viewer's data into it, unless it was
 * cancelled first.
 */
class UpdateTableContentTask(private val project: Project,
                             private val commandText: String,
                             private val viewer: DSTableViewer,
                             private val panelInfo: DSPanelInfo,
                             private val dataType: DSTableDataType?) : Runnable {
  @Volatile
  private var canceled = false

  /**
   * Passing false re-arms a cancelled task, provided it has not run yet.
   */
  fun setCanceled(value: Boolean) {
    canceled = value
  }

  override fun run() {
    if (canceled) return
    val content = getContent(project, commandText, panelInfo, dataType)
    // A content without a table under DS_TABLE_KEY gets no data and raises no error.
    content.getUserData(DS_TABLE_KEY)?.updateData(commandText, viewer)
  }
}
