/*
 * Serializable pair of a column name and a value, both kept as strings.
 */
package com.intellij.scientific.py.tables.inspections.api.executionResults

import kotlinx.serialization.Serializable

@Serializable
data class DetailsOneColumn(val columnName: String, val value: String)
