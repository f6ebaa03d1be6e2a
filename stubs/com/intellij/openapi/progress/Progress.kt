// Stand-in for the IDE platform's background tasks: tasks run one after another on a background
// thread, each with an indicator that can be cancelled.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import java.util.concurrent.Executors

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
  private val executor = Executors.newSingleThreadExecutor { Thread(it, "ProgressManager task").apply { isDaemon = true } }

  fun run(task: Task) {
    val indicator = ProgressIndicator()
    executor.submit {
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
