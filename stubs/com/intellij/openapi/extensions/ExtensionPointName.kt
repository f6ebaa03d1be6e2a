// Stand-in for the IDE platform's extension points: declared by the plug-in descriptor, which
// registers no extension to them here.
package com.intellij.openapi.extensions

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = (points[name] ?: throw IllegalArgumentException("Missing extension point: $name")).toList() as List<T>

  companion object {
    private val points = ConcurrentHashMap<String, CopyOnWriteArrayList<Any>>()

    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)

    fun registerExtensionPoint(name: String) {
      points.putIfAbsent(name, CopyOnWriteArrayList())
    }
  }
}
