/*
 * Tracks one inspection run as two observable flows: the run's InspectionState and the list of
 * results gathered so far. A run moves from startExecution through any number of appended results
 * to completeExecution or failExecution. Every issue count it reports is the number of results
 * whose isTriggeredYes is true.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class InspectionStateManager {
  private val _state = MutableStateFlow<InspectionState>(InspectionState.NotStarted)
  val state: StateFlow<InspectionState> = _state.asStateFlow()

  private val _cachedResults = MutableStateFlow<List<InspectionResult>>(emptyList())
  val cachedResults: StateFlow<List<InspectionResult>> = _cachedResults.asStateFlow()

  fun startExecution() {
    _state.value = InspectionState.Running(0)
  }

  fun appendInspectionResult(result: InspectionResult) {
    // The result is appended first so that currentIssueCount, read next, includes it. For example,
    // one triggered result already cached plus a new triggered one gives Running(2).
    _cachedResults.update { it + result }
    _state.update { InspectionState.Running(currentIssueCount) }
  }

  /**
   * The cache is replaced by this list rather than merged with the appended results, and the count
   * comes from this list.
   */
  fun completeExecution(results: List<InspectionResult>) {
    val issueCount = results.count { it.isTriggeredYes }
    _state.value = InspectionState.Completed(
      results = results,
      issueCount = issueCount
    )
    _cachedResults.value = results
  }

  fun failExecution(error: Throwable) {
    // Keeps the issue count from the results appended before the error.
    _state.value = InspectionState.Failed(error, currentIssueCount)
  }

  fun isCompletedState(): Boolean = _state.value is InspectionState.Completed

  /**
   * Recounted from the cache on every read rather than stored.
   */
  private val currentIssueCount: Int
    get() = _cachedResults.value.count { it.isTriggeredYes }
}
