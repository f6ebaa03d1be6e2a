// Stand-in for the IDE platform's paths: the settings folder is idea.config.path (a system
// property, by default ~/.config/ds-tables) with its options folder.
package com.intellij.openapi.application

import java.io.File

object PathManager {
  @JvmStatic
  fun getConfigPath(): String = System.getProperty("idea.config.path") ?: File(System.getProperty("user.home"), ".config/ds-tables").path

  @JvmStatic
  fun getOptionsPath(): String = File(getConfigPath(), "options").path
}
