// Stand-in for the data grid's statistics values: a statistic's shown name and value, and a
// column's statistics.
package com.intellij.database.run.ui.table.statisticsPanel.types

data class StatisticsDescriptionUnit(val name: String, val value: String)

data class ColumnDescriptionStatistics(val columnName: String, val statistics: List<StatisticsDescriptionUnit>)
