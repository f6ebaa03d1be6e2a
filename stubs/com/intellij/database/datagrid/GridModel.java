// Stand-in for the data grid's model: rows and columns of a grid.
package com.intellij.database.datagrid;

public interface GridModel<Row, Column> {
  int getRowCount();

  int getColumnCount();
}
