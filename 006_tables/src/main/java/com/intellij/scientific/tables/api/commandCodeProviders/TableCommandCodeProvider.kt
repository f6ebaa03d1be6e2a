/*
 * Turns each table command into the code an executor runs.
 */
package com.intellij.scientific.tables.api.commandCodeProviders

import com.intellij.scientific.tables.api.command.TableCommand

interface TableCommandCodeProvider {
  fun getCommandCode(tableCommand: TableCommand): String
}
