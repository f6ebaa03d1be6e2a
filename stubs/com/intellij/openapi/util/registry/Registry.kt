// Stand-in for the IDE platform's registry: the keys that the plug-in descriptor declares with their
// defaults, overridden by system properties of the same name (-Dkey=value).
package com.intellij.openapi.util.registry

import java.util.concurrent.ConcurrentHashMap

object Registry {
  private val defaults = ConcurrentHashMap<String, String>()

  fun addKey(key: String, defaultValue: String) {
    defaults[key] = defaultValue
  }

  fun get(key: String): RegistryValue = RegistryValue(key)

  fun `is`(key: String): Boolean = get(key).asBoolean()

  fun `is`(key: String, defaultValue: Boolean): Boolean = get(key).value?.toBoolean() ?: defaultValue

  class RegistryValue(private val key: String) {
    val value: String? get() = System.getProperty(key) ?: defaults[key]

    fun asBoolean(): Boolean = value?.toBoolean() ?: throw IllegalArgumentException("Registry key $key is not declared")
  }
}
