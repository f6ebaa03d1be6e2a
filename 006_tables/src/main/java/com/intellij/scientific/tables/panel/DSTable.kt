/*
 * Contract for an interactive table view: its Swing component, its disposable, the viewer it
 * shows, and operations to reload data, size the view, and expose data to actions.
 */
package com.intellij.scientific.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.NlsActions
import com.intellij.scientific.tables.api.DSTableViewer

import javax.swing.JComponent

/**
 * The [DSTable] provides a viewer for displaying interactive tables.
 */
interface DSTable {
  val component: JComponent
  /**
   * Completion is reported through the returned callback, not by the method returning, so callers
   * must wait on the callback before relying on the new data.
   */
  fun updateData(commandText: String, viewer: DSTableViewer): ActionCallback
  fun getDimensionsText(viewer: DSTableViewer): @NlsActions.ActionText String?
  val disposable: Disposable
  val viewer: DSTableViewer?
  fun setVisibleRowCount(v: Int)
  fun addDataProvider(dataProvider: DataProvider)
}
