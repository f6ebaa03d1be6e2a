package com.intellij.scientific.py.tables.api

/**
 * The kind of Python table, and the helper code that its commands call.
 */
enum class PyDevdID(val helperFileName: String) {
  PANDAS("pandas_tables_helpers.py"),
  DATASET("dataset_tables_helpers.py"),
}
