/*
 * Integer constants for laying out the filtering popup: its minimum width and height, the heights
 * of filter rows, title and button panels, and side and right border widths.
 */
package com.intellij.scientific.tables.panel.filtering

// Default values for filtering panel sizes
object FilteringPanelSettings {
  const val MIN_POPUP_HEIGHT: Int = 200 + 15
  const val MIN_POPUP_WIDTH: Int = 680
  const val FILTER_ROW_HEIGHT: Int = 41
  const val PANEL_WITH_BUTTONS_HEIGHT: Int = 40
  const val TITLE_PANEL_HEIGHT: Int = 45
  const val SIDE_BORDER: Int = 15
  const val RIGHT_WHERE_BORDER: Int = 37
  const val RIGHT_AND_BORDER: Int = 51
  const val RIGHT_OR_BORDER: Int = 60
  const val EMPTY_BORDER: Int = 0
}
