/*
 * Turns each table command into a Python script to run in the debugger process. Every script comes
 * from a Utils template that takes three things: the command's table variable, shared
 * helper-function definitions built once for this pydevd id, and a call string that works on
 * initCommandResult. Info, describe and visualization calls are fixed, so they are prepared once
 * per instance. Slice and inspection calls are built for each command from its row bounds,
 * serialization flag, inspection name and timeout.
 */
package com.intellij.scientific.py.tables.commandCodeProviders

import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.inspections.api.Inspection
import com.intellij.scientific.tables.api.command.DescribeTableCommand
import com.intellij.scientific.tables.api.command.ImageCommand
import com.intellij.scientific.tables.api.command.InfoTableCommand
import com.intellij.scientific.tables.api.command.InspectionsTableCommand
import com.intellij.scientific.tables.api.command.SliceTableCommand
import com.intellij.scientific.tables.api.command.TableCommand
import com.intellij.scientific.tables.api.command.VisualizationDataTableCommand
import com.intellij.scientific.tables.api.commandCodeProviders.TableCommandCodeProvider

class PythonTableCommandCodeProvider(
  val pydevdId: PyDevdID,
) : TableCommandCodeProvider {

  /**
   * Computed once at construction and reused by every generated script.
   */
  private val functionDefinitions: String = Utils.getTableFunctionsDefinitions(this.pydevdId)
  /**
   * The four getter calls are formatted in this order, with the literal '__pydev_val__' between
   * each pair.
   */
  private val infoCommands = Utils.formatPythonCommands("get_type(initCommandResult)",
                                                "'__pydev_val__'",
                                                "get_shape(initCommandResult)",
                                                "'__pydev_val__'",
                                                "get_head(initCommandResult)",
                                                "'__pydev_val__'",
                                                "get_column_types(initCommandResult)")
  private val describeCommands = Utils.formatPythonCommands("get_column_descriptions(initCommandResult)")
  private val visualizationCommands = Utils.formatPythonCommands("get_value_occurrences_count(initCommandResult)", "'__pydev_val__'")

  /**
   * The when has no else branch, so TableCommand must be sealed, and a new subtype will not
   * compile until it is handled here. Image commands are rejected with
   * UnsupportedOperationException.
   */
  override fun getCommandCode(tableCommand: TableCommand): String =
    when (tableCommand) {
      is InfoTableCommand -> getInfoCommandCode(tableCommand)
      is SliceTableCommand -> getSliceCommandCode(tableCommand)
      is DescribeTableCommand -> getDescribeCommandCode(tableCommand)
      is VisualizationDataTableCommand -> getVisualizationDataCommandCode(tableCommand)
      is InspectionsTableCommand -> getInspectionCommandCode(tableCommand)
      is ImageCommand -> throw UnsupportedOperationException()
    }

  private fun getInfoCommandCode(infoCommand: InfoTableCommand): String =
    Utils.commandTemplate(infoCommand.tableVariable, functionDefinitions, infoCommands)

  private fun getSliceCommandCode(sliceCommand: SliceTableCommand): String {
    val command = buildSliceCommand(sliceCommand)
    return Utils.commandTemplate(sliceCommand.tableVariable, functionDefinitions, command)
  }

  private fun buildSliceCommand(tableCommand: SliceTableCommand): String {
    // Example: startRow 0 and endRow 50 with CSV serialization give
    // display_data_csv(initCommandResult, 0, 50); without CSV, display_data_html is called with
    // the same bounds.
    val sliceFunction = if (tableCommand.useCsvSerialization) "display_data_csv" else "display_data_html"
    return "$sliceFunction(initCommandResult, ${tableCommand.startRow}, ${tableCommand.endRow})"
  }

  private fun getDescribeCommandCode(command: DescribeTableCommand): String =
    Utils.commandTemplate(command.tableVariable, functionDefinitions, describeCommands)

  private fun getVisualizationDataCommandCode(command: VisualizationDataTableCommand): String =
    Utils.commandTemplate(command.tableVariable, functionDefinitions, visualizationCommands)

  private fun getInspectionCommandCode(inspectionCommand: InspectionsTableCommand): String {
    // The name is resolved through Inspection.fromString, and only that inspection's Python
    // function is called on the table.
    val inspectionType = Inspection.fromString(inspectionCommand.inspectionName)
    val inspectionCommandToExecute = Utils.formatPythonCommands("${inspectionType.pythonFunctionName}(initCommandResult)")
    return buildInspectionCommandCodeWithDefinitions(inspectionCommand, inspectionCommandToExecute)
  }

  private fun buildInspectionCommandCodeWithDefinitions(inspectionCommand: InspectionsTableCommand, commandToExecute: String): String =
    Utils.createCommandTemplateWithPythonTimeout(inspectionCommand.tableVariable, inspectionCommand.timeout, functionDefinitions, commandToExecute)
}
