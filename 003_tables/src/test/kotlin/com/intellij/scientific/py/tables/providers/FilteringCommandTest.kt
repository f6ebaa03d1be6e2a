/*
 * Checks each filter condition's command by running it on real data: for every case the DataFrame
 * and Dataset providers build a filtering command, Python evaluates it, and the result must list
 * the expected rows. The Series is checked only on column n, since ser is that column. The frame's
 * index labels and the Dataset's id column both equal the row position, so one expected list fits
 * all three.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.openapi.components.service
import com.intellij.scientific.tables.TablesTestFixture
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.api.filters.FilterComparisonType.*
import com.intellij.scientific.tables.api.filters.FilterExpression
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FilteringCommandTest {
  /**
   * Row 2 of n is NaN and rows 1 and 3 of o are None, so the comparisons and IS_NONE can be
   * checked against missing values.
   */
  private val python = python("""
    import pandas as pd
    from datasets import Dataset
    data = {'id': [0, 1, 2, 3], 'n': [1, 5, float('nan'), 3], 's': ['ab', 'x', 'cb', 'ba'], 'o': ['a', None, 'b', None]}
    df = pd.DataFrame(data)
    ser = df['n']
    ds = Dataset.from_dict(data)
  """)

  /**
   * Each filter maps to its matching row positions. For example, LESS 4 on n [1, 5, NaN, 3] keeps
   * rows 0 and 3, while NOT_EQUAL 5 also keeps the NaN row 2.
   */
  private val cases = listOf(
    Triple("n", EQUAL, "5") to "[1]", Triple("n", NOT_EQUAL, "5") to "[0, 2, 3]", Triple("n", LESS, "4") to "[0, 3]",
    Triple("n", LESS_OR_EQUAL, "3") to "[0, 3]", Triple("n", GREATER, "1") to "[1, 3]", Triple("n", GREATER_OR_EQUAL, "5") to "[1]",
    Triple("n", IS_NONE, "") to "[2]", Triple("o", IS_NONE, "") to "[1, 3]", Triple("o", IS_NOT_NONE, "") to "[0, 2]",
    Triple("n", IN, "[1, 3]") to "[0, 3]", Triple("n", NOT_IN, "[1, 3]") to "[1, 2]", Triple("s", CONTAINS, "'b'") to "[0, 2, 3]",
    Triple("s", STARTS_WITH, "'b'") to "[3]", Triple("s", ENDS_WITH, "'b'") to "[0, 2]",
  )

  /**
   * Evaluates the expression in the Python session and returns the value it prints, such as "[0,
   * 3]".
   */
  private fun rows(expression: String): String = python.evaluate(expression, false, false).value!!

  @Test
  fun `each comparison filters the rows of a DataFrame, a Series and a Dataset`() {
    val project = TablesTestFixture.project
    val frame = project.service<PyPandasDataFrameProvider>()
    val series = project.service<PyPandasSeriesProvider>()
    val dataset = project.service<PyDatasetProvider>()
    for ((filter, expected) in cases) {
      val expression = FilterExpression.SingleExpression(filter.first, filter.second, filter.third)
      // The frame is given 4 columns. Its index labels are listed after filtering.
      assertEquals(expected, rows("list(${frame.getFilteringCommand("df", expression, 4)}.index)"), "DataFrame $filter")
      // Indexing the filtered Dataset by id gives its remaining ids as a list.
      assertEquals(expected, rows("${dataset.getFilteringCommand("ds", expression, 4)}['id']"), "Dataset $filter")
      if (filter.first == "n") assertEquals(expected, rows("list(${series.getFilteringCommand("ser", expression, 1)}.index)"), "Series $filter")
    }
    // With no filter, both providers return the bare variable.
    assertEquals("df", frame.getFilteringCommand("df", null, 4))
    assertEquals("ds", dataset.getFilteringCommand("ds", null, 4))
  }
}
