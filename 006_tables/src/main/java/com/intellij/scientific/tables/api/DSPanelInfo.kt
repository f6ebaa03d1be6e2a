package com.intellij.scientific.tables.api

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * Where a table content goes, and what it lives as long as.
 */
class DSPanelInfo(val mainPanel: JComponent?, val disposable: Disposable)
