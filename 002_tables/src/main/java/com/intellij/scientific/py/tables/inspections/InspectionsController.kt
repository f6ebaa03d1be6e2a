/*
 * Connects one table grid to an inspection run. It builds the execution service, state manager, UI
 * manager and execution manager, stores itself on the grid, and ties all their disposal to the
 * grid. A run first updates the state manager, then gives the execution manager one command per
 * Inspection entry. The execution manager's callbacks stream each result to the UI and to the
 * state, then record completion or failure. The companion entry points get or create the
 * controller for a table and decide whether to start a run and whether to show the popup.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.scientific.py.tables.inspections.api.Inspection
import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import com.intellij.scientific.py.tables.inspections.utils.InspectionsCoroutineScopeService
import com.intellij.scientific.py.tables.inspections.utils.TableInspectionsUtils
import com.intellij.scientific.tables.api.DSTableCommandExecutor
import com.intellij.scientific.tables.api.command.InspectionsTableCommand
import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.ui.popup.AbstractPopup
import kotlinx.coroutines.CoroutineScope

/**
 * Main controller that coordinates between services
 */
class InspectionsController(
    commandExecutor: DSTableCommandExecutor,
    project: Project,
    grid: DataGrid,
    private val tableVariableName: String,
    rowsCount: Int
) : Disposable {

    // Create services
    private val executionService = InspectionExecutionService(commandExecutor)
    /**
     * Must exist before uiManager, whose init starts collecting from it.
     */
    private val stateManager = InspectionStateManager()
    /**
     * The scope comes from a project service; the UI manager launches its state collector and its
     * EDT tree updates in it.
     */
    private val scope: CoroutineScope = InspectionsCoroutineScopeService.getInstance(project).coroutineScope
    private val uiManager = InspectionUIManager(project, stateManager, scope, rowsCount)
    private val executionManager = InspectionExecutionManager(
        project,
        executionService,
        createInspectionCommands()
    )

    init {
        // Stored under the companion key so this controller can be read back from the grid.
        grid.putUserData(PY_TABLES_INSPECTIONS_CONTROLLER, this)
        // This lambda is the only route from the popup's stop button to
        // executionManager.stopExecution, because the UI manager holds no reference to the
        // execution manager.
        uiManager.setStopCallback { stopInspections() }
        // Disposing the grid disposes this controller, and through it the execution and UI
        // managers. That is why dispose() is empty.
        Disposer.register(grid, this)
        Disposer.register(this, executionManager)
        Disposer.register(this, uiManager)
    }

    val state: InspectionState
        get() = stateManager.state.value

    fun isReadyToRun(): Boolean {
        return (stateManager.state.value is InspectionState.NotStarted)
    }

    fun hasAlreadyExecuted(): Boolean {
        return stateManager.isCompletedState()
    }

    fun createPopup(): JBPopup = uiManager.createPopup()

    fun runInspections() {
        // A call made while a run is active is ignored, so runs never overlap.
        if (executionManager.isRunning()) return

        // The state manager is updated before executeInspections is called, so no execution
        // callback can reach it first.
        stateManager.startExecution()
        // Each result goes to the UI before it goes to the state; the UI adds nodes only for
        // triggered results.
        executionManager.executeInspections(
            onResult = { result: InspectionResult ->
                handleInspectionResult(result)
                stateManager.appendInspectionResult(result)
            },
            onComplete = { results: List<InspectionResult> ->
                stateManager.completeExecution(results)
            },
            onError = { throwable: Throwable ->
                stateManager.failExecution(throwable)
            }
        )
    }

    private fun handleInspectionResult(result: InspectionResult) {
        uiManager.addInspectionResult(result)
    }

    private fun stopInspections() {
        executionManager.stopExecution()
    }

    private fun createInspectionCommands(): List<InspectionsTableCommand> {
        // Builds one command per Inspection entry, all for the same table variable, so adding an
        // entry adds a command to every run.
        return Inspection.entries.map { inspection ->
            InspectionsTableCommand(tableVariableName, null, inspection.inspectionName)
        }
    }

    override fun dispose() {
    }

    companion object {
        @JvmField
        val PY_TABLES_INSPECTIONS_CONTROLLER =
            Key<InspectionsController>("PY_TABLES_INSPECTIONS_CONTROLLER")

        fun runInspections(table: DSTableImpl) {
            val controller = TableInspectionsUtils.getOrCreateInspectionsController(table) ?: return
            // A controller already in the completed state is left alone, so repeated calls do not
            // rerun inspections.
            if (controller.hasAlreadyExecuted()) {
                return
            }
            controller.runInspections()
        }

        fun runInspectionsAndBuildPopup(table: DSTableImpl) {
            val controller = TableInspectionsUtils.getOrCreateInspectionsController(table) ?: return

            // Only NotStarted starts a run. For example, after a failure no new run begins, and
            // createPopup shows the cached results if there are any.
            if (controller.isReadyToRun()) {
                controller.runInspections()
            }
            // A popup of another type is dropped without being shown, even though a run may
            // already have started above.
            val popup = (controller.createPopup() as? AbstractPopup) ?: return
            val relativePoint = TableInspectionsUtils.computeRelativePoint(table.grid, table, popup)
            popup.show(relativePoint)
        }
    }
}
