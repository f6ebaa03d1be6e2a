/*
 * Drives the grid with header clicks and checks that the rows the data source returns come back
 * sorted. Grid columns put the index first, so for df header 0 is the index, 1 is g and 2 is v. A
 * first click sorts ascending, a second click sorts descending, and a shift-click adds a further
 * key.
 */
package com.intellij.scientific.py.tables.providers

import com.intellij.scientific.tables.TablesTestFixture.clickHeader
import com.intellij.scientific.tables.TablesTestFixture.model
import com.intellij.scientific.tables.TablesTestFixture.openGrid
import com.intellij.scientific.tables.TablesTestFixture.python
import com.intellij.scientific.tables.TablesTestFixture.row
import com.intellij.scientific.tables.TablesTestFixture.waitFor
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.scientific.tables.TablesTestFixture.onEdt
import org.junit.jupiter.api.Test

class SortingTest {
  /**
   * With g = i % 3 and v = i over 300 rows, each g group holds 100 rows. This shows whether a
   * secondary key and paging work.
   */
  private val python = python("""
    import pandas as pd
    from datasets import Dataset
    df = pd.DataFrame({'g': [i % 3 for i in range(300)], 'v': range(300)})
    ser = pd.Series([3, 1, 2] * 100, name='s')
    ds = Dataset.from_dict({'g': [i % 3 for i in range(300)], 'v': list(range(300))})
  """)

  @Test
  fun `header clicks sort a DataFrame on every page, by one and two columns and by its index`() {
    val grid = openGrid(python, "df")
    grid.clickHeader(2)
    grid.clickHeader(2)
    waitFor("v descending") { grid.model.row(0) == listOf("299", "2", "299") }
    // A plain click on g replaces the earlier v sort. The two shift-clicks then add v descending
    // within each g.
    grid.clickHeader(1)
    grid.clickHeader(2, shift = true)
    grid.clickHeader(2, shift = true)
    // Rows with g 0 have v 0, 3, …, 297, so descending order starts 297, 294.
    waitFor("g ascending, then v descending") { grid.model.row(0) == listOf("297", "0", "297") && grid.model.row(1).getOrNull(2) == "294" }
    onEdt { grid.hookUp.loader.loadNextPage(GridRequestSource(DataGridRequestPlace(grid))) }
    // All 100 rows with g 0 fill the first page, so the next page starts with g 1 at v 298, then
    // 295.
    waitFor("the second sorted page") { grid.model.row(0) == listOf("298", "1", "298") && grid.model.row(1).getOrNull(2) == "295" }
    grid.clickHeader(0)
    grid.clickHeader(0)
    waitFor("the index descending") { grid.model.row(0) == listOf("299", "2", "299") }
  }

  @Test
  fun `a Series sorts by its values and a Dataset by its columns`() {
    val series = openGrid(python, "ser")
    // Column 1 holds the values. The Series has 100 ones, so rows 0 to 99 must all be 1 after an
    // ascending sort.
    series.clickHeader(1)
    waitFor("the values ascending") { series.model.row(0).getOrNull(1) == "1" && series.model.row(99).getOrNull(1) == "1" }
    val dataset = openGrid(python, "ds")
    // A Dataset has no index column, so header 0 is g.
    dataset.clickHeader(0)
    dataset.clickHeader(1, shift = true)
    dataset.clickHeader(1, shift = true)
    waitFor("g ascending, then v descending") { dataset.model.row(0) == listOf("0", "297") && dataset.model.row(1) == listOf("0", "294") }
  }
}
