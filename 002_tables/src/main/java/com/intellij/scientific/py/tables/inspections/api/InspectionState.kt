/*
 * Models an inspection's lifecycle: off, not started, running, completed with results, or failed
 * with its error, where the last three also carry an issue count.
 */
package com.intellij.scientific.py.tables.inspections.api

import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult

sealed class InspectionState {
  object SwitchedOff : InspectionState()
  object NotStarted : InspectionState()
  data class Running(val issueCount: Int) : InspectionState()
  data class Completed(val results: List<InspectionResult>, val issueCount: Int) : InspectionState()
  data class Failed(val error: Throwable, val issueCount: Int) : InspectionState()
}
