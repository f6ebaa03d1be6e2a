/*
 * Factory contract for tables. Hierarchical support is off unless requested.
 */
package com.intellij.scientific.tables.panel

import com.intellij.openapi.project.Project
import com.intellij.scientific.tables.api.DSPanelInfo

interface DSTableProvider {
  fun createTable(project: Project, panelInfo: DSPanelInfo?, enableHierarchicalSupport: Boolean = false): DSTable
}
