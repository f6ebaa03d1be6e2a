/*
 * Turns a filter into one Python boolean expression. composeFilterCommand gets the column
 * expression from the implementer's getColumnVariableExpressionForFilterCommand and hands it to
 * composeFilterCommandOneColumn. That method uses a pandas method for missing, membership and
 * string tests, and falls back to composeFilterCommandOneColumnCommon for comparison operators.
 * filterValue is pasted in unchanged, so it must already be Python source, such as a quoted string
 * or a list literal.
 */
package com.intellij.scientific.py.tables.api

import com.intellij.scientific.tables.api.filters.FilterComparisonType
import com.intellij.scientific.tables.api.filters.FilterExpression

/**
 * Builds the Python condition of a filter. The default one-column conditions are pandas' ones,
 * which work on a whole column at once; None and NaN both count as missing.
 */
interface FilterCommandComposerForPythonHelper {
  fun getColumnVariableExpressionForFilterCommand(tableVariable: String,
                                                  filterExpression: FilterExpression.SingleExpression,
                                                  tableColumnsNumber: Int): String

  /**
   * The when handles the one FilterExpression subtype shown, SingleExpression.
   */
  fun composeFilterCommand(tableVariable: String, filters: FilterExpression, tableColumnsNumber: Int): String =
    when (filters) {
      is FilterExpression.SingleExpression ->
        composeFilterCommandOneColumn(getColumnVariableExpressionForFilterCommand(tableVariable, filters, tableColumnsNumber), filters)
    }

  fun composeFilterCommandOneColumn(columnVariable: String, filterExpression: FilterExpression.SingleExpression): String {
    val value = filterExpression.filterValue
    return when (filterExpression.condition) {
      FilterComparisonType.IS_NONE -> "$columnVariable.isna()"
      FilterComparisonType.IS_NOT_NONE -> "$columnVariable.notna()"
      FilterComparisonType.IN -> "$columnVariable.isin($value)"
      // ~ inverts the boolean mask element by element.
      FilterComparisonType.NOT_IN -> "~$columnVariable.isin($value)"
      // With regex=False the value is matched as a literal substring, and na=False makes missing
      // cells count as no match; e.g. value 'ab' gives col.str.contains('ab', regex=False,
      // na=False).
      FilterComparisonType.CONTAINS -> "$columnVariable.str.contains($value, regex=False, na=False)"
      FilterComparisonType.STARTS_WITH -> "$columnVariable.str.startswith($value, na=False)"
      FilterComparisonType.ENDS_WITH -> "$columnVariable.str.endswith($value, na=False)"
      else -> "(${composeFilterCommandOneColumnCommon(columnVariable, filterExpression)})"
    }
  }

  /**
   * The comparisons that read the same for a column and for a single value.
   */
  fun composeFilterCommandOneColumnCommon(columnVariable: String, filterExpression: FilterExpression.SingleExpression): String {
    // Any condition other than these six throws, so the fallback in composeFilterCommandOneColumn
    // only works for comparisons.
    val operator = when (filterExpression.condition) {
      FilterComparisonType.EQUAL -> "=="
      FilterComparisonType.NOT_EQUAL -> "!="
      FilterComparisonType.LESS -> "<"
      FilterComparisonType.LESS_OR_EQUAL -> "<="
      FilterComparisonType.GREATER -> ">"
      FilterComparisonType.GREATER_OR_EQUAL -> ">="
      else -> throw IllegalArgumentException("${filterExpression.condition} is not a comparison")
    }
    // E.g. column df['a'], GREATER and value 3 give "df['a'] > 3", which the caller wraps as
    // "(df['a'] > 3)".
    return "$columnVariable $operator ${filterExpression.filterValue}"
  }
}
