/*
 * Gives Python-backed table providers a shared path for loading a table's info and row slices.
 * Each request becomes a table command, which is turned into code by one command code provider
 * built from pydevdId. The given executor runs that code, and its text output is parsed into frame
 * info or table data. Both loads time only the executor call. They then report the table type,
 * plugin, accessor class, size and elapsed milliseconds to the usage logger before returning.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.internal.statistic.utils.getPluginInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.scientific.py.tables.api.FilterCommandComposerForPythonHelper
import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.commandCodeProviders.PythonTableCommandCodeProvider
import com.intellij.scientific.py.tables.commands.parseDynamicDataFrameInfo
import com.intellij.scientific.py.tables.commands.parseTableCsvToData
import com.intellij.scientific.py.tables.commands.parseTableHtmlToData
import com.intellij.scientific.py.tables.commands.setDataFrameDimensionsDynamic
import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.DSTableDataProvider
import com.intellij.scientific.tables.api.DSTableTypeDataWithDocumentation
import com.intellij.scientific.tables.api.command.InfoTableCommand
import com.intellij.scientific.tables.api.command.SliceTableCommand
import com.intellij.scientific.tables.api.command.TableCommand
import com.intellij.scientific.tables.api.commandCodeProviders.TableCommandCodeProvider
import com.intellij.scientific.tables.fus.DSTableDataProviderLogger
import kotlin.time.TimeSource

abstract class DSTableDataAbstractProvider: DSTableDataProvider, FilterCommandComposerForPythonHelper {

  abstract val pydevdId : PyDevdID

  /**
   * Built lazily, on first command, because pydevdId is abstract and may not yet be set while this
   * base class is being constructed; the single instance then serves every command.
   */
  private val commandCodeProvider: TableCommandCodeProvider by lazy {
    createCommandCodeProvider()
  }

  protected open fun createCommandCodeProvider(): PythonTableCommandCodeProvider {
    return PythonTableCommandCodeProvider(pydevdId)
  }

  /**
   * Lets subclasses run any command with this provider's code generator without passing it
   * themselves.
   */
  protected fun DSTableCommandExecutor.executeCommand(tableCommand: TableCommand): String {
    return this.executeCommand(tableCommand, commandCodeProvider)
  }

  override fun loadDynamicTableDataFrameInfo(
    commandExecutor: DSTableCommandExecutor,
    tableVariable: String,
    textTableOutput: String
  ): DSDataFrameInfo {
    // Parsing below is not part of the measured time.
    val startTime = TimeSource.Monotonic.markNow()
    val infoCommandResult = commandExecutor.executeCommand(InfoTableCommand(tableVariable), commandCodeProvider)
    val timerResult = startTime.elapsedNow()

    // The table type's short documentation name is handed to the parser along with the raw output.
    val dataFrameInfo = parseDynamicDataFrameInfo(infoCommandResult, tableTypeDataWithDocumentation.shortName)
    // The type is set and the dimensions are derived before rows and the column count are read for
    // logging.
    dataFrameInfo.tableType = type
    dataFrameInfo.setDataFrameDimensionsDynamic()

    DSTableDataProviderLogger.tableInfoLoaded(type,
                                              pluginInfo = javaClass.getPluginInfo(),
                                              commandExecutor.getDataAccessorClass(),
                                              dataFrameInfo.rows,
                                              dataFrameInfo.columnNames.size,
                                              timerResult.inWholeMilliseconds)
    return dataFrameInfo
  }

  override fun loadDynamicTableData(
    commandExecutor: DSTableCommandExecutor,
    dataId: DataId,
    tableVariable: String,
    format: String?,
    start: Int,
    end: Int
  ): DSTableData {
    // One registry flag picks both the slice output format and, further down, the matching parser.
    // True means CSV and false means HTML, so the command and the parser always agree.
    val useCsv = Registry.get("tables.command.slice.mode").asBoolean()

    val startTime = TimeSource.Monotonic.markNow()
    val sliceCommandOutputText = commandExecutor.executeCommand(
      SliceTableCommand(tableVariable, useCsv, format, start, end),
      commandCodeProvider
    )
    val timerResult = startTime.elapsedNow()

    // Logs the requested span end - start (start 100, end 150 logs 50), whatever the parsed output
    // holds.
    DSTableDataProviderLogger.tableDataLoaded(type,
                                              pluginInfo = javaClass.getPluginInfo(),
                                              commandExecutor.getDataAccessorClass(),
                                              (end - start),
                                              timerResult.inWholeMilliseconds)

    return if (useCsv) {
      parseTableCsvToData(dataId, sliceCommandOutputText)
    } else {
      parseTableHtmlToData(dataId, sliceCommandOutputText)
    }
  }

  /**
   * Recomputed from type on each access instead of being cached.
   */
  private val tableTypeDataWithDocumentation: DSTableTypeDataWithDocumentation
    get() = type.getTypeDataWithDocumentation()
}
