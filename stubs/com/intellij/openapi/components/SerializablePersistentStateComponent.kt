// Stand-in for the IDE platform's persistent state: the state's properties are written to the
// storage file of its @State in the settings folder on each update, and read back on creation.
package com.intellij.openapi.components

import com.intellij.openapi.application.PathManager
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

abstract class SerializablePersistentStateComponent<T : Any>(initialState: T) {
  private val stateAnnotation: State? = javaClass.getAnnotation(State::class.java)
  private val storageFile: File? = stateAnnotation?.storages?.firstOrNull()?.let { File(PathManager.getOptionsPath(), it.value) }

  @Volatile
  var state: T = initialState
    private set

  init {
    storageFile?.takeIf { it.isFile }?.let { readInto(it, initialState) }
  }

  /**
   * Unlike the platform, which saves state later together with the other settings, this stub
   * writes the storage file at once on every update.
   */
  fun updateState(updateFunction: (T) -> T) {
    state = updateFunction(state)
    storageFile?.let { write(it) }
  }

  private fun properties(value: T) = value.javaClass.methods.filter {
    it.parameterCount == 0 && it.name.startsWith("get") && it.name != "getClass" && it.declaringClass == value.javaClass
  }.map { it.name.removePrefix("get").replaceFirstChar(Char::lowercase) to it }

  private fun write(file: File) {
    file.parentFile.mkdirs()
    val options = properties(state).joinToString("") { (name, getter) ->
      "    <option name=\"$name\" value=\"${getter.invoke(state).toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")}\" />\n"
    }
    file.writeText("<application>\n  <component name=\"${stateAnnotation!!.name}\">\n$options  </component>\n</application>\n")
  }

  private fun readInto(file: File, target: T) {
    val options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("option")
    val values = (0 until options.length).map { options.item(it) as Element }.associate { it.getAttribute("name") to it.getAttribute("value") }
    for ((name, getter) in properties(target)) {
      val text = values[name] ?: continue
      val setter = target.javaClass.getMethod("set" + name.replaceFirstChar(Char::uppercase), getter.returnType)
      val type = getter.returnType
      // Only enum, Boolean, Int and String properties are read back through setters here; the
      // platform's serializer handles more types than these.
      setter.invoke(target, when {
        type.isEnum -> type.enumConstants.first { (it as Enum<*>).name == text }
        type == Boolean::class.javaPrimitiveType -> text.toBoolean()
        type == Int::class.javaPrimitiveType -> text.toInt()
        else -> text
      })
    }
  }
}
