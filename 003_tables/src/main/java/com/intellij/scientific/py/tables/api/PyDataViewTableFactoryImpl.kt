/*
 * Builds the table view of a debugger value. createTable picks a provider from the value's type
 * name and wraps the frame accessor in a command executor. It reads the frame info through that
 * executor, then creates the table with a statistics header and a toolbar over the grid. The table
 * gets its data retriever, and the grid goes to onGridCreated. Last, project listeners are told
 * that a table was created. Every read runs as Python code in the debugged process, and an
 * evaluation error becomes a DSTableDataException.
 */
package com.intellij.scientific.py.tables.api

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.providers.DSTableDataAbstractProvider
import com.intellij.scientific.py.tables.providers.PyDatasetProvider
import com.intellij.scientific.py.tables.providers.PyPandasDataFrameProvider
import com.intellij.scientific.py.tables.providers.PyPandasSeriesProvider
import com.intellij.scientific.py.tables.split.common.statistics.PyStatisticsTableHeaderProvider
import com.intellij.scientific.tables.DSTableDataException
import com.intellij.scientific.tables.api.DSPanelInfo
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.DSTableDataRetrieverFromDataSource
import com.intellij.scientific.tables.api.command.TableCommand
import com.intellij.scientific.tables.api.commandCodeProviders.TableCommandCodeProvider
import com.intellij.scientific.tables.panel.DSTableProviderImpl
import com.intellij.scientific.tables.panel.DS_TABLE_DATA_KEY
import com.intellij.scientific.tables.utils.DSTablesCreatedEventListener
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import javax.swing.JComponent

/**
 * Creates the table of a Python value of the debugger: the provider of its type reads the table
 * through commands that the debugger runs.
 */
object PyDataViewTableFactoryImpl {
  fun createTable(project: Project,
                  debugValue: PyDebugValue,
                  varName: String?,
                  format: String,
                  panelInfo: DSPanelInfo?,
                  actionGroup: ActionGroup,
                  onGridCreated: (DataGrid) -> Unit): JComponent {
    // Type names other than DataFrame, Series and Dataset throw here, before anything is built.
    val provider = getProvider(project, debugValue.type)
    // varName, when given, is the expression that every command evaluates; otherwise the value's
    // own name is used.
    val tableExpression = varName ?: debugValue.name
    val commandExecutor = PyDebuggerTableCommandExecutor(debugValue.frameAccessor)
    // The frame info is read through the debugger before the table exists; a null value is passed
    // as an empty string.
    val dataFrameInfo = provider.loadDynamicTableDataFrameInfo(commandExecutor, tableExpression, debugValue.value ?: "")

    val table = DSTableProviderImpl.createTable(project, panelInfo)
    table.statisticsTableHeaderProvider = PyStatisticsTableHeaderProvider()
    // Lets actions find this table through DS_TABLE_DATA_KEY in the data context; every other key
    // yields null.
    table.addDataProvider { dataId -> if (DS_TABLE_DATA_KEY.`is`(dataId)) table else null }
    val toolbar = ActionManager.getInstance().createActionToolbar("DataViewTable", actionGroup, true)
    // The toolbar's actions take their data context from the table's component.
    toolbar.targetComponent = table.component
    table.grid.panel.setTopComponent(toolbar.component)

    // The format string is handed to the retriever, together with the provider, executor,
    // expression and frame info used for every later read.
    table.updateData(tableExpression, DSTableDataRetrieverFromDataSource(provider, commandExecutor, tableExpression, dataFrameInfo, format))
    // onGridCreated runs after updateData, so the callback receives a grid that already has its
    // data source.
    onGridCreated(table.grid)
    // Listeners on the project's message bus are told of the table after the callback has run.
    project.messageBus.syncPublisher(DSTablesCreatedEventListener.DS_TABLE_CREATED_TOPIC).tableCreated(table)
    return table.component
  }

  /**
   * Matches the exact type name; a null name goes to the else branch and throws.
   */
  private fun getProvider(project: Project, typeName: String?): DSTableDataAbstractProvider = when (typeName) {
    "DataFrame" -> project.service<PyPandasDataFrameProvider>()
    "Series" -> project.service<PyPandasSeriesProvider>()
    "Dataset" -> project.service<PyDatasetProvider>()
    else -> throw DSTableDataException("A value of type $typeName can't be shown as a table")
  }
}

/**
 * Runs a command's code in the debugged process; the answer is what the code prints.
 */
private class PyDebuggerTableCommandExecutor(private val frameAccessor: PyFrameAccessor) : DSTableCommandExecutor {
  override fun executeCommand(tableCommand: TableCommand, codeProvider: TableCommandCodeProvider): String {
    val result = frameAccessor.evaluate(codeProvider.getCommandCode(tableCommand), true, false)
    // On an evaluation error, the result's value becomes the exception message.
    if (result.isErrorOnEval) throw DSTableDataException(result.value)
    // A null value becomes an empty answer.
    return result.value ?: ""
  }

  /**
   * Returns the frame accessor's runtime class.
   */
  override fun getDataAccessorClass(): Class<*> = frameAccessor.javaClass
}
