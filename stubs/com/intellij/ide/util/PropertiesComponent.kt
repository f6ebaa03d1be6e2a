// Stand-in for the IDE platform's application properties: values kept in a properties file of the
// settings folder.
package com.intellij.ide.util

import com.intellij.openapi.application.PathManager
import java.io.File
import java.util.Properties

/**
 * Each set rewrites properties.properties at once; a value equal to its given default is still
 * stored, where the platform removes the key.
 */
class PropertiesComponent private constructor(private val file: File) {
  private val properties = Properties().also { p -> if (file.isFile) file.inputStream().use { p.load(it) } }

  fun getValue(name: String, defaultValue: String): String = synchronized(properties) { properties.getProperty(name) ?: defaultValue }

  fun getBoolean(name: String, defaultValue: Boolean): Boolean = getValue(name, defaultValue.toString()).toBoolean()

  fun setValue(name: String, value: String) = synchronized(properties) {
    properties.setProperty(name, value)
    file.parentFile.mkdirs()
    file.outputStream().use { properties.store(it, null) }
  }

  fun setValue(name: String, value: Boolean) = setValue(name, value.toString())

  fun setValue(name: String, value: Boolean, defaultValue: Boolean) = setValue(name, value.toString())

  companion object {
    private val instances = HashMap<String, PropertiesComponent>()

    @JvmStatic
    fun getInstance(): PropertiesComponent = synchronized(instances) {
      val path = File(PathManager.getOptionsPath(), "properties.properties").path
      instances.getOrPut(path) { PropertiesComponent(File(path)) }
    }
  }
}
