package com.intellij.scientific.py.tables.api

/**
 * The kind of Python table, and the helper code that its commands call, in the order it is defined.
 */
enum class PyDevdID(vararg val helperFileNames: String) {
  PANDAS("pandas_tables_helpers.py"),
  DATASET("pandas_tables_helpers.py", "dataset_tables_helpers.py"),
}
