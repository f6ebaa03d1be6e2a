// Stand-in for the IDE platform's project and its dumb-aware actions.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import javax.swing.Icon

/**
 * Name only; the platform's Project also gives basePath.
 */
interface Project : ComponentManager {
  val name: String
}

class ProjectImpl(override val name: String) : ComponentManagerImpl(), Project

abstract class DumbAwareAction(text: String? = null, description: String? = null, icon: Icon? = null) : AnAction(text, description, icon)
