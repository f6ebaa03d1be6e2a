/*
 * Turns one raw statistic value into a labelled display unit. Quoted text is unwrapped, and plain
 * numbers are rounded to zero or one decimal place. Numbers whose Double text uses exponent
 * notation keep their text, and any other text is shortened.
 */
package com.intellij.scientific.py.tables.panel.statistics

import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import java.util.Locale

object PyStatisticsTableHeaderDescriptionFormatting {
  fun formatDescriptionPair(
    statisticsName: String,
    rawValue: String,
    integerStatistics: Set<String>,
    statisticsNamesMap: Map<String, String>
  ): StatisticsDescriptionUnit? {
    // These two markers mean no value, so no unit is shown.
    if (rawValue == "NaN" || rawValue == "null") return null

    val decimalNumber = if (integerStatistics.contains(statisticsName)) 0 else 1

    val trimmedValue = if (rawValue.startsWith("\"") && rawValue.endsWith("\"")) {
      rawValue.substring(1, rawValue.length - 1)
    } else {
      rawValue
    }

    val parsedValue = trimmedValue.toDoubleOrNull()
    val formattedValue = when {
      // For example, 3.14159 becomes 3.1, or 3 for an integer statistic, while 1.0E-5 prints with
      // an 'e' and falls to the next branch unchanged.
      parsedValue != null && !isEFormat(parsedValue) -> {
        String.format(Locale.US, "%.${decimalNumber}f", parsedValue)
      }
      parsedValue != null -> trimmedValue
      else -> shortenTextWithEllipsis(rawValue)
    }

    // Returns null when the statistic name has no display label.
    return statisticsNamesMap[statisticsName]?.let { StatisticsDescriptionUnit(it, formattedValue) }
  }

  private fun shortenTextWithEllipsis(rawValue: String): String {
    val maxLength = 50
    return if (rawValue.length > maxLength) {
      // Text over 50 characters keeps its first 45 plus an ellipsis.
      rawValue.substring(0, maxLength - 5) + "\u2026"
    } else {
      rawValue
    }
  }

  private fun isEFormat(number: Double): Boolean {
    return number.toString().lowercase().contains('e')
  }
}
