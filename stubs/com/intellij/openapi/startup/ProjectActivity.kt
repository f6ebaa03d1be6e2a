// Stand-in for the IDE platform's project activity, which runs once a project is open.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
