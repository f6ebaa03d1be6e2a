/*
 * Runs table inspection commands one at a time through the injected executor and turns each
 * command's output into an InspectionResult. Results come out on a cold flow, in input order, and
 * nothing runs until the flow is collected. An execution error, empty output or JSON that fails to
 * decode becomes a FAILED, not-triggered result for that inspection, so the flow keeps going.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.scientific.py.tables.api.PyDevdID
import com.intellij.scientific.py.tables.commandCodeProviders.PythonTableCommandCodeProvider
import com.intellij.scientific.py.tables.inspections.api.Inspection
import com.intellij.scientific.py.tables.inspections.api.executionResults.ExecutionStatus
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionIsTriggered
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.command.InspectionsTableCommand

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json

class InspectionExecutionService(val commandExecutor: DSTableCommandExecutor) {
    /**
     * Built once with the pandas id and shared by every command this service runs.
     */
    private val codeProvider = PythonTableCommandCodeProvider(PyDevdID.PANDAS)

    fun executeInspectionsAsFlow(inspectionsToExecute: List<InspectionsTableCommand>)
            : Flow<InspectionResult> = flow {
        for (inspection in inspectionsToExecute) {
            // Each command starts only after the previous result has been emitted, so commands
            // never overlap.
            val executionResult = executeInspection(inspection)
            val parsedResult = parseInspectionResult(executionResult, inspection)
            emit(parsedResult)
        }
    }

    // Returns the raw command output, or null if the command could not be executed.
    private suspend fun executeInspection(inspection: InspectionsTableCommand): String? {
        return try {
            commandExecutor.executeCommand(inspection, codeProvider)
        } catch (e: Exception) {
            null
        }
    }

    private fun parseInspectionResult(jsonString: String?, inspection: InspectionsTableCommand): InspectionResult {
        // Covers both null, from a failed execution, and an empty string, before any decoding is
        // tried.
        return if (jsonString.isNullOrEmpty()) {
            createFailedInspectionResult(inspection)
        } else {
            try {
                Json.decodeFromString<InspectionResult>(jsonString)
            } catch (e: Exception) {
                createFailedInspectionResult(inspection)
            }
        }
    }

    private fun createFailedInspectionResult(inspection: InspectionsTableCommand): InspectionResult {
        // The inspection name is taken from the command, so failed results can still be matched to
        // their inspection.
        return InspectionResult(
            Inspection.fromString(inspection.inspectionName),
            ExecutionStatus.FAILED,
            InspectionIsTriggered.NO,
        )
    }
}
