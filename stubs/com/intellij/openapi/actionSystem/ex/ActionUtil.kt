// Stand-in for the IDE platform's action presentation keys.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.util.Key

object ActionUtil {
  @JvmField
  val SHOW_TEXT_IN_TOOLBAR: Key<Boolean> = Key("SHOW_TEXT_IN_TOOLBAR")

  @JvmField
  val USE_SMALL_FONT_IN_TOOLBAR: Key<Boolean> = Key("USE_SMALL_FONT_IN_TOOLBAR")
}
