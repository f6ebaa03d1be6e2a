// Stand-in for the IDE platform's background tasks: a task runs on a pooled thread with an indicator
// that can be cancelled.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

open class ProgressIndicator {
  @Volatile
  var isCanceled: Boolean = false
    private set

  fun cancel() {
    isCanceled = true
  }
}

abstract class Task(val project: Project?, val title: String) {
  abstract fun run(indicator: ProgressIndicator)

  abstract class Backgroundable(project: Project?, title: String) : Task(project, title)
}

class ProgressManager {
  fun run(task: Task) {
    val indicator = ProgressIndicator()
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        task.run(indicator)
      }
      catch (e: Throwable) {
        System.err.println("${task.title} failed: $e")
      }
    }
  }

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
