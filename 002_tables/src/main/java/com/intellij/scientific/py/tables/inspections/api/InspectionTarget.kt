package com.intellij.scientific.py.tables.inspections.api

/**
 * What an inspection's counts are about: rows get their share of the table, columns do not.
 */
enum class InspectionTarget { ROWS, COLUMNS }
