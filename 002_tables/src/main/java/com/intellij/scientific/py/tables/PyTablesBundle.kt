/*
 * Reads this module's localized messages from its bundle resource, filling each key's placeholders
 * with the given parameters.
 */
package com.intellij.scientific.py.tables

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.PyTablesBundle"

object PyTablesBundle : DynamicBundle(BUNDLE) {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
