/*
 * Runs a fixed list of inspection commands for a project in the background and reports their
 * results through callbacks. executeInspections starts one coroutine in the project's inspection
 * scope. That coroutine collects the service's result flow, forwards each result and keeps it for
 * the final completion callback. The job is bound to this disposable, so stopping or disposing
 * cancels it, and only one run is active at a time.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import com.intellij.scientific.py.tables.inspections.utils.InspectionsCoroutineScopeService
import com.intellij.scientific.tables.api.command.InspectionsTableCommand
import com.intellij.util.cancelOnDispose

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InspectionExecutionManager(
    private val project: Project,
    private val executionService: InspectionExecutionService,
    private val commands: List<InspectionsTableCommand>
) : Disposable {

    /**
     * Null until the first run and again after stopExecution; isRunning reads it.
     */
    private var executionJob: Job? = null

    /**
     * Executes inspections and calls [onResult] for each completed inspection.
     * When all inspections are completed, calls [onComplete].
     * In case of error, calls [onError].
     */
    fun executeInspections(
        onResult: (InspectionResult) -> Unit,
        onComplete: (List<InspectionResult>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A second call while the job is active is ignored, without invoking any callback.
        if (isRunning()) return

        val scope = InspectionsCoroutineScopeService.getInstance(project).coroutineScope
        // A fresh list for each run, so results of a stopped run never reach a later onComplete.
        val results = mutableListOf<InspectionResult>()

        executionJob = scope.launch {
            try {
                executionService.executeInspectionsAsFlow(commands).collect { result ->
                    results.add(result)
                    onResult(result)
                }
                // Reached only after the flow finishes normally, with every result in arrival
                // order.
                onComplete(results)
            } catch (e: Throwable) {
                onError(e)
            }
        }.apply {
            // Ties the job to this manager's disposal as well as to stopExecution.
            cancelOnDispose(this@InspectionExecutionManager)
        }
    }

    /**
     * Stops inspection execution.
     */
    fun stopExecution() {
        executionJob?.cancel()
        // Clearing the reference lets the next executeInspections start a new job.
        executionJob = null
    }

    /**
     * Returns true if execution is running.
     */
    fun isRunning() = executionJob?.isActive == true

    /**
     * Disposes or stops execution when called.
     */
    override fun dispose() {
        stopExecution()
    }
}
