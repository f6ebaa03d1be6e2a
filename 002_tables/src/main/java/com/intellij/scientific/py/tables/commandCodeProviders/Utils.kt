package com.intellij.scientific.py.tables.commandCodeProviders

import com.intellij.scientific.py.tables.api.PyDevdID

object Utils {
  /**
   * The Python helper code of the table kind, which every command defines before it runs.
   */
  fun getTableFunctionsDefinitions(pydevdId: PyDevdID): String = pydevdId.helperFileNames.joinToString("\n") {
    Utils::class.java.getResource("/com/intellij/scientific/py/tables/$it")!!.readText()
  }

  /**
   * One Python expression that joins the text of each call, e.g. "str(a()) + str('__pydev_val__')".
   */
  fun formatPythonCommands(vararg commands: String): String = commands.joinToString(" + ") { "str($it)" }

  /**
   * The code defines the helpers, binds the table to initCommandResult and prints what the command gives.
   */
  fun commandTemplate(tableVariable: String, functionDefinitions: String, commands: String): String =
    "$functionDefinitions\ninitCommandResult = $tableVariable\nprint($commands)\n"

  fun createCommandTemplateWithPythonTimeout(tableVariable: String, timeout: Int?, functionDefinitions: String, commands: String): String =
    commandTemplate(tableVariable, functionDefinitions, "run_with_timeout(lambda: $commands, ${timeout ?: "None"})")
}
