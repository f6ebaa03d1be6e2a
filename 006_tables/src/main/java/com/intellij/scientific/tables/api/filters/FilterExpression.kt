package com.intellij.scientific.tables.api.filters

sealed class FilterExpression {
  /**
   * A condition on one column; the filter value is a literal of the table's language.
   */
  data class SingleExpression(val columnName: String, val condition: FilterComparisonType, val filterValue: String) : FilterExpression()
}

enum class FilterComparisonType {
  EQUAL, NOT_EQUAL, LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL,
  IS_NONE, IS_NOT_NONE, IN, NOT_IN, CONTAINS, STARTS_WITH, ENDS_WITH
}
