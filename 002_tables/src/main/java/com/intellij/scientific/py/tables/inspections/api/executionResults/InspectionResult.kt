/*
 * Holds one inspection's outcome as decoded from the Python side's JSON: the run status, whether
 * it fired, and details that default to null when absent.
 */
package com.intellij.scientific.py.tables.inspections.api.executionResults

import com.intellij.scientific.py.tables.inspections.api.Inspection
import kotlinx.serialization.Serializable

/**
 * What the Python side answers for one inspection, as JSON.
 */
@Serializable
data class InspectionResult(
  val inspection: Inspection,
  val executionStatus: ExecutionStatus,
  val inspectionIsTriggered: InspectionIsTriggered,
  val inspectionResultDetails: InspectionResultDetails? = null,
) {
  /**
   * True only for YES; any other answer counts as not triggered.
   */
  val isTriggeredYes: Boolean
    get() = inspectionIsTriggered == InspectionIsTriggered.YES
}
