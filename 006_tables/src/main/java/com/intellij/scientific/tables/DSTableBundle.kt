/*
 * Reads user-visible messages by key from the bundle, filling in the given parameters.
 */
package com.intellij.scientific.tables

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.DSTableBundle"

object DSTableBundle : DynamicBundle(BUNDLE) {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
