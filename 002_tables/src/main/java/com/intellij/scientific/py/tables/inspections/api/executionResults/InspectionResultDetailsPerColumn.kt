/*
 * Serializable result details holding one entry per column, tagged "PerColumn" so polymorphic
 * serialization of InspectionResultDetails can tell this subtype apart.
 */
package com.intellij.scientific.py.tables.inspections.api.executionResults

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("PerColumn")
data class InspectionResultDetailsPerColumn(val value: List<DetailsOneColumn>) :
  InspectionResultDetails()
