// Stand-in for the data grid's request places and data access types.
package com.intellij.database.run.ui

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridRequestSource

enum class DataAccessType { DATABASE_DATA, DATA_WITH_MUTATIONS }

class DataGridRequestPlace(val grid: DataGrid) : GridRequestSource.RequestPlace
