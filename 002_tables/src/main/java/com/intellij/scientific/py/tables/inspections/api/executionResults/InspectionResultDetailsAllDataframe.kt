package com.intellij.scientific.py.tables.inspections.api.executionResults

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One value for the whole table, such as the number of duplicate rows.
 */
@Serializable
@SerialName("AllDataframe")
data class InspectionResultDetailsAllDataframe(val value: String) : InspectionResultDetails()
