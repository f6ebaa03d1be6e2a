/*
 * Two-valued outcome of an execution, either SUCCESS or FAILED.
 */
package com.intellij.scientific.py.tables.inspections.api.executionResults

enum class ExecutionStatus {
  SUCCESS, FAILED
}
