/*
 * Shared styling helpers for table popups: CSS fragments for HTML layout, a routine that marks a
 * button as the default, and a null-tolerant column-name lookup.
 */
package com.intellij.scientific.tables.panel

import com.intellij.scientific.tables.api.DSDataFrameInfo
import java.awt.Font
import javax.swing.JButton

private const val ALIGN_LEFT =  "text-align: left;"

private const val PADDING_SEPARATOR = "height:4px; font-size:0px;"

private const val COMMON_SEPARATOR_STYLE = "border-spacing: 0; border-collapse: collapse;"

private const val RIGHT_COLUMN_BASIC_STYLE = "text-align: right; font-family: 'JetBrains Mono', monospace;"

/**
 * Marks the button as the popup's default one.
 */
fun defaultStyle(button: JButton) {
  button.isDefaultCapable = true
  // Deriving from the current font keeps its family and size and changes only the weight.
  button.font = button.font.deriveFont(Font.BOLD)
}

/**
 * A null info yields an empty list, so callers never need their own null check.
 */
fun getAllColumnNames(dataFrameInfo: DSDataFrameInfo?): List<String> = dataFrameInfo?.columnNames ?: emptyList()
