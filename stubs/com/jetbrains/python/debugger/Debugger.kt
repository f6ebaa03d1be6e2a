// Stand-in for the Python debugger: a real Python process (the interpreter is the system property
// python.interpreter, by default /usr/bin/python3) runs the program, then evaluates expressions and
// runs code sent to it, answering with the values' text.
package com.jetbrains.python.debugger

import com.intellij.openapi.Disposable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.nio.file.Files

class PyDebugValue(val name: String, val type: String?, val value: String?, val isErrorOnEval: Boolean, val frameAccessor: PyFrameAccessor)

class ArrayChunk(val value: PyDebugValue, val format: String?)

interface PyFrameAccessor {
  fun evaluate(expression: String, execute: Boolean, doTrunc: Boolean): PyDebugValue
}

/**
 * The platform's debug process belongs to a debug session started by the IDE. This one launches
 * the program itself and talks to it through standard input and output.
 */
class PyDebugProcess(programFile: File, interpreter: String = System.getProperty("python.interpreter", "/usr/bin/python3")) : PyFrameAccessor, Disposable {
  private val process: Process
  private val input: java.io.BufferedWriter
  private val output: java.io.BufferedReader

  init {
    val folder = Files.createTempDirectory("pydev-stand-in").toFile().also { it.deleteOnExit() }
    for (resource in listOf("com/jetbrains/python/debugger/pydev_stand_in.py", "datasets/__init__.py")) {
      val target = File(folder, resource.substringAfter("debugger/"))
      target.parentFile.mkdirs()
      target.writeText(javaClass.classLoader.getResource(resource)!!.readText())
    }
    process = ProcessBuilder(interpreter, File(folder, "pydev_stand_in.py").path, programFile.absolutePath)
      .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    input = process.outputStream.bufferedWriter()
    output = process.inputStream.bufferedReader()
    if (output.readLine() == null) {
      throw IllegalStateException("$programFile did not run: ${interpreter} exited with ${process.waitFor()}")
    }
  }

  @Synchronized
  override fun evaluate(expression: String, execute: Boolean, doTrunc: Boolean): PyDebugValue {
    val request = buildJsonObject {
      put("expression", JsonPrimitive(expression))
      put("execute", JsonPrimitive(execute))
      put("trunc", JsonPrimitive(doTrunc))
    }
    input.write(request.toString())
    input.newLine()
    input.flush()
    val answer = Json.parseToJsonElement(output.readLine() ?: throw IllegalStateException("The debugged process has ended")).jsonObject
    return PyDebugValue(answer.getValue("name").jsonPrimitive.content, answer.getValue("type").jsonPrimitive.content,
                        answer.getValue("value").jsonPrimitive.content, answer.getValue("error").jsonPrimitive.boolean, this)
  }

  /**
   * Destroying the process ends the program being debugged. Later evaluate calls then fail because
   * no answer line comes back.
   */
  override fun dispose() {
    process.destroy()
  }
}
