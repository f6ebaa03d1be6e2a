/*
 * Holds one filter condition as three observable properties that editors can bind to;
 * fromFilterSingleExpression seeds them from an immutable expression, and toFilterSingleExpression
 * turns their current values back into one.
 */
package com.intellij.scientific.tables.panel.filtering

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.scientific.tables.api.filters.FilterComparisonType
import com.intellij.scientific.tables.api.filters.FilterExpression

internal data class FilterSingleExpressionGraphProperty(
  val columnName: GraphProperty<String>,
  val condition: GraphProperty<FilterComparisonType>,
  val filterValue: GraphProperty<String>
) {
  /**
   * Reads each property at call time, so the result reflects the latest edits rather than the
   * values the properties were created with.
   */
  fun toFilterSingleExpression(): FilterExpression.SingleExpression {
    return FilterExpression.SingleExpression(columnName.get(), condition.get(), filterValue.get())
  }

  companion object {
    fun fromFilterSingleExpression(filter: FilterExpression.SingleExpression, propertyGraph: PropertyGraph) = FilterSingleExpressionGraphProperty(
      propertyGraph.property(filter.columnName),
      propertyGraph.property(filter.condition),
      propertyGraph.property(filter.filterValue)
    )
  }
}
