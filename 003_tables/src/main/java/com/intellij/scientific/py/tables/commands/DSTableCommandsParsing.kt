package com.intellij.scientific.py.tables.commands

import com.intellij.scientific.tables.DSTableData
import com.intellij.scientific.tables.DSTableDataException
import com.intellij.scientific.tables.DataId
import com.intellij.scientific.tables.api.DSDataFrameInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private const val INFO_SEPARATOR = "__pydev_val__"

/**
 * Reads the info command's four parts: the type, the shape, the head (index names and each column's
 * names by level, as JSON) and the column types (as JSON).
 */
fun parseDynamicDataFrameInfo(infoCommandResult: String, tableTypeShortName: String): DSDataFrameInfo {
  val parts = infoCommandResult.trim().split(INFO_SEPARATOR)
  if (parts.size != 4) throw DSTableDataException("Cannot read the $tableTypeShortName info: $infoCommandResult")
  val head = Json.parseToJsonElement(parts[2]).jsonObject
  val indexNames = head.getValue("index").jsonArray.map { it.jsonPrimitive.content }
  val levels = head.getValue("columns").jsonArray.map { column -> column.jsonArray.map { it.jsonPrimitive.content } }
  val types = Json.parseToJsonElement(parts[3]).jsonArray.map { it.jsonPrimitive.content }
  return DSDataFrameInfo(levels.map { it.joinToString("/") }, indexNames, types, parts[1].trim(),
                         levels.takeIf { columns -> columns.any { it.size > 1 } })
}

/**
 * Takes rows and columns from the shape, e.g. "(300, 5)"; a one-dimensional shape has one column.
 */
fun DSDataFrameInfo.setDataFrameDimensionsDynamic() {
  val dimensions = shape?.trim('(', ')')?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: return
  rows = dimensions.getOrElse(0) { 0 }
  columns = dimensions.getOrElse(1) { 1 }
}

/**
 * The slice as CSV without a header: each line is a row, index cells first.
 */
fun parseTableCsvToData(dataId: DataId, csv: String): DSTableData = rowsToData(dataId, parseCsv(csv))

/**
 * The slice as pandas' HTML: the rows of the table's body, index cells first.
 */
fun parseTableHtmlToData(dataId: DataId, html: String): DSTableData = rowsToData(dataId, htmlRows(htmlSection(html, "tbody")))

/**
 * The HTML that pandas prints for a table: the column and index names from the head, and as many
 * rows as the body shows.
 */
fun parseStaticTableHtmlToFrameInfo(text: String): DSDataFrameInfo {
  val headRows = htmlRows(htmlSection(text, "thead"))
  val body = htmlSection(text, "tbody")
  val bodyRows = htmlRows(body)
  if (headRows.isEmpty()) throw DSTableDataException("No table in the text")
  val indexWidth = Regex("<th").findAll(body.substringBefore("</tr>")).count()
  return DSDataFrameInfo(headRows.first().drop(indexWidth), headRows.last().take(indexWidth)).also {
    it.rows = bodyRows.size
  }
}

private fun rowsToData(dataId: DataId, rows: List<List<String>>): DSTableData {
  val width = rows.maxOfOrNull { it.size } ?: 0
  return DSTableData(dataId, List(width) { j -> rows.map { it.getOrNull(j) } })
}

/**
 * What stands between the first <tag> and its end, or "" where there is no such tag.
 */
private fun htmlSection(html: String, tag: String): String = html.substringAfter("<$tag>", "").substringBefore("</$tag>")

private val ROW_REGEX = Regex("<tr[^>]*>(.*?)</tr>", RegexOption.DOT_MATCHES_ALL)
private val CELL_REGEX = Regex("<t[hd][^>]*>(.*?)</t[hd]>", RegexOption.DOT_MATCHES_ALL)

private fun htmlRows(html: String): List<List<String>> =
  ROW_REGEX.findAll(html).map { row -> CELL_REGEX.findAll(row.groupValues[1]).map { unescapeHtml(it.groupValues[1].trim()) }.toList() }.toList()

private fun unescapeHtml(text: String): String =
  text.replace(Regex("<[^>]+>"), "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
    .replace("&#39;", "'").replace("&amp;", "&")

private fun parseCsv(csv: String): List<List<String>> {
  val rows = mutableListOf<List<String>>()
  var row = mutableListOf<String>()
  val cell = StringBuilder()
  var quoted = false
  var i = 0
  while (i < csv.length) {
    val c = csv[i]
    when {
      quoted && c == '"' && csv.getOrNull(i + 1) == '"' -> { cell.append('"'); i++ }
      c == '"' -> quoted = !quoted
      quoted -> cell.append(c)
      c == ',' -> { row.add(cell.toString()); cell.clear() }
      c == '\n' -> { row.add(cell.toString()); cell.clear(); rows.add(row); row = mutableListOf() }
      c != '\r' -> cell.append(c)
    }
    i++
  }
  if (cell.isNotEmpty() || row.isNotEmpty()) { row.add(cell.toString()); rows.add(row) }
  return rows
}
