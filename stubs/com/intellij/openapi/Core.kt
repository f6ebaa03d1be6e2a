// Stand-in for the IDE platform's core: disposables, user data, keys, callbacks, the registry.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
