package com.intellij.scientific.py.tables.inspections.api.executionResults

import kotlinx.serialization.Serializable

/**
 * The JSON "type" of a subtype names it: "PerColumn" or "AllDataframe".
 */
@Serializable
sealed class InspectionResultDetails
