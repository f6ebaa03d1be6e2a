package com.intellij.scientific.py.tables.inspections.utils

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * The scope that inspection runs live in; it ends with the project.
 */
@Service(Service.Level.PROJECT)
class InspectionsCoroutineScopeService(val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): InspectionsCoroutineScopeService = project.service()
  }
}
