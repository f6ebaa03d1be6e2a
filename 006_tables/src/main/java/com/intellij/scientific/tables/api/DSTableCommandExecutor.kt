package com.intellij.scientific.tables.api

import com.intellij.scientific.tables.api.command.TableCommand
import com.intellij.scientific.tables.api.commandCodeProviders.TableCommandCodeProvider

/**
 * Runs the code of a table command where the table lives and answers with its output; a failed
 * command throws.
 */
interface DSTableCommandExecutor {
  fun executeCommand(tableCommand: TableCommand, codeProvider: TableCommandCodeProvider): String

  fun getDataAccessorClass(): Class<*>?
}
