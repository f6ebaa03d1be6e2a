/*
 * Keeps an inspection popup and its results tree in step with the state manager. Construction
 * starts collecting states in the given scope and applies each one on the EDT: it changes the
 * popup header, closes the popup when a run completes with zero issues, and prompts action
 * updates. Results reach the tree two ways: streamed one by one through addInspectionResult while
 * a run is going, or rebuilt in bulk when a popup is created. The stop button forwards to whatever
 * callback setStopCallback stored. dispose cancels the collector and closes the popup.
 */
package com.intellij.scientific.py.tables.inspections

import com.intellij.ide.ActivityTracker
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.scientific.py.tables.inspections.api.InspectionState
import com.intellij.scientific.py.tables.inspections.api.executionResults.InspectionResult
import com.intellij.scientific.py.tables.inspections.tree.InspectionNodeFactory
import com.intellij.scientific.py.tables.inspections.tree.InspectionResultsTreeNode
import com.intellij.scientific.py.tables.inspections.tree.InspectionsTreeComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages the UI layer and keeps it in sync with the state manager
 */
class InspectionUIManager(
    project: Project,
    private val stateManager: InspectionStateManager,
    private val scope: CoroutineScope,
    private val rowsCount: Int
) : Disposable {

    /**
     * Root of the results tree; streamed results are appended to it, and createPopup may clear and
     * refill it.
     */
    private val root: InspectionResultsTreeNode = InspectionNodeFactory.createRoot()
    private val treeComponent = InspectionsTreeComponent(root)
    /**
     * The view gets onStopInspection rather than the callback itself, so a callback set after
     * construction still reaches the stop button.
     */
    private val view = InspectionPopupBuilder(project, treeComponent, ::onStopInspection)

    /**
     * Stays null until setStopCallback is called, and a stop click does nothing until then.
     */
    private var onStopCallback: (() -> Unit)? = null
    /**
     * Held only so that dispose can cancel the collector started in init.
     */
    private var stateChangesJob: Job? = null

    init {
        observeStateChanges()
    }

    /**
     * Creates and returns the popup based on current state
     */
    fun createPopup(): JBPopup {
        println("Creating inspection popup")
        // The popup depends on the state at call time: a running inspection shows the tree filled
        // so far by streamed results, while a completed one rebuilds the tree from its full result
        // list.
        return when (val state = stateManager.state.value) {
            is InspectionState.Running -> view.createPopUp(true)
            is InspectionState.Completed -> {
                buildTreeFromResults(state.results)
                view.createPopUp(false)
            }
            is InspectionState.Failed,
            is InspectionState.NotStarted -> {
                // After a failure or before any run, the tree is rebuilt from cached results if
                // there are any; otherwise it keeps its current nodes.
                stateManager.cachedResults.value?.let { buildTreeFromResults(it) }
                view.createPopUp(false)
            }

            is InspectionState.SwitchedOff -> error("Switched off inspection state is not expected here")
        }
    }

    /**
     * Observes state changes and updates UI accordingly
     */
    private fun observeStateChanges() {
        stateChangesJob = scope.launch {
            stateManager.state.collect { state ->
                withContext(Dispatchers.EDT) {
                    when (state) {
                        is InspectionState.Running -> {
                            view.changeHeaderToRunning()
                            notifyActionUpdate()
                        }

                        is InspectionState.Completed -> {
                            view.changeHeaderToFinished()
                            notifyActionUpdate()
                            // A completed run with no issues leaves nothing to show, so the popup
                            // is closed.
                            if (state.issueCount == 0) {
                                view.closePopUp()
                            }
                        }

                        is InspectionState.Failed -> {
                            view.changeHeaderToFinished()
                            notifyActionUpdate()
                        }

                        is InspectionState.NotStarted -> {
                            // No UI updates needed for initial state
                        }

                        is InspectionState.SwitchedOff -> {}
                    }
                }
            }
        }
    }

    /**
     * Adds a new inspection result to the tree
     */
    fun addInspectionResult(result: InspectionResult) {
        // Only triggered results get tree nodes, the same filter buildTreeFromResults applies.
        if (result.isTriggeredYes) {
            // The tree change is launched on the EDT, so this method returns before the node is
            // added.
            scope.launch (Dispatchers.EDT) {
                buildTreeNodeAndAddToRoot(result)
                treeComponent.updateRoot()
                notifyActionUpdate()
            }
        }
    }

    /**
     * Sets callback for when user clicks stop button
     */
    fun setStopCallback(callback: () -> Unit) {
        onStopCallback = callback
    }

    private fun buildTreeFromResults(results: List<InspectionResult>) {
        // Clearing first makes a rebuild replace the tree; without it, calling createPopup twice
        // on a completed state would duplicate every node.
        root.removeAllChildren()
        results.filter { it.isTriggeredYes }.forEach {
            buildTreeNodeAndAddToRoot(it)
        }
        treeComponent.updateRoot()
        notifyActionUpdate()
    }

    private fun buildTreeNodeAndAddToRoot(result: InspectionResult) {
        // The factory may return null for a result, and then no node is added.
        InspectionNodeFactory.buildInspectionTreeNode(result, rowsCount)?.also { node -> root.add(node) }
    }

    private fun onStopInspection() {
        onStopCallback?.invoke()
    }

    private fun notifyActionUpdate() {
        // Bumps the platform activity counter so actions re-evaluate their presentation after a
        // state or tree change.
        ActivityTracker.getInstance().inc()
    }

    override fun dispose() {
        stateChangesJob?.cancel()
        view.closePopUp()
    }
}
