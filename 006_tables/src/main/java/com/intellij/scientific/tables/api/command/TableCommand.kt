/*
 * Describes the requests sent to a table's data source. Each names the variable it runs on, and an
 * executor gets the code to run from a code provider. Because the class is sealed, a when over
 * commands can cover every kind.
 */
package com.intellij.scientific.tables.api.command

sealed class TableCommand(val tableVariable: String)

class InfoTableCommand(tableVariable: String) : TableCommand(tableVariable)

/**
 * Names the row range and an optional number format for one page of the table.
 */
class SliceTableCommand(tableVariable: String,
                        val useCsvSerialization: Boolean,
                        val format: String?,
                        val startRow: Int,
                        val endRow: Int) : TableCommand(tableVariable)

class DescribeTableCommand(tableVariable: String) : TableCommand(tableVariable)

class VisualizationDataTableCommand(tableVariable: String) : TableCommand(tableVariable)

/**
 * A null timeout lets the inspection run as long as it takes.
 */
class InspectionsTableCommand(tableVariable: String, val timeout: Int?, val inspectionName: String) : TableCommand(tableVariable)

class ImageCommand(tableVariable: String) : TableCommand(tableVariable)
