// Stand-in for the IDE platform's com.intellij.util: the product and cancelling a job on dispose.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

object PlatformUtils {
  /**
   * The stand-in host is no particular product.
   */
  @JvmStatic
  fun isDataSpell(): Boolean = false
}

fun Job.cancelOnDispose(disposable: Disposable) {
  Disposer.register(disposable) { cancel() }
}
