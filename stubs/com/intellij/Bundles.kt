// Stand-in for the IDE platform's message bundles: messages read from a resource bundle, and the
// platform's own few texts that the plug-in shows.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(path) }

  fun getMessage(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}

object CommonBundle {
  fun getApplyButtonText(): String = "Apply"
  fun getCancelButtonText(): String = "Cancel"
}
