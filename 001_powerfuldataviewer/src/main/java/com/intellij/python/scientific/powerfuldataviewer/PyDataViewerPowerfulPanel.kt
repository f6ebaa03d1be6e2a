/*
 * Builds the table-based data viewer panel for a Python debug value: a grid from
 * PyDataViewTableFactoryImpl with a slicing editor and formatting controls above it. Construction
 * shows an empty-tab layout first. updateUI or recreateTable later replace the content with a real
 * grid, whose callback stores it in datagrid and gridMutableStateFlow and wraps its toolbar with
 * the slicing row. Enter in the slicing field and OK in the formatting popup both go through
 * onEnterPressed with their command source. The slicing-panel visibility and the remembered format
 * live in application-wide PropertiesComponent keys.
 */
package com.intellij.python.scientific.powerfuldataviewer

import com.intellij.database.connection.throwable.info.SimpleErrorInfo
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.color.TableHeatmapColorLayer
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.ide.IdeCoreBundle
import com.intellij.ide.ui.UISettingsUtils
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.python.scientific.PyScientificBundle
import com.intellij.python.scientific.powerfuldataviewer.actions.DataViewHideSlicingPanelAction
import com.intellij.python.scientific.powerfuldataviewer.actions.DataViewOpenSlicingDocumentationAction
import com.intellij.scientific.py.tables.api.PyDataViewTableFactoryImpl
import com.intellij.scientific.tables.settings.DSTablesSettingsState
import com.intellij.ui.EditorTextField
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.border.CustomLineBorder
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.containerview.DataViewStrategy
import com.jetbrains.python.debugger.containerview.PyDataView
import com.jetbrains.python.debugger.containerview.PyDataViewerAbstractPanel
import com.jetbrains.python.debugger.containerview.PyDataViewerModel
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel
import com.jetbrains.python.debugger.containerview.TextFieldCommandSource

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.border.CompoundBorder

import kotlinx.coroutines.flow.MutableStateFlow

class PyDataViewerPowerfulPanel(dataViewerModel: PyDataViewerModel) : PyDataViewerAbstractPanel(dataViewerModel, true) {
  /**
   * Receives each grid the table factory hands to its callback, so observers can react when a
   * table is rebuilt.
   */
  val gridMutableStateFlow: MutableStateFlow<DataGrid?> = MutableStateFlow(null)
  /**
   * Replaced by every call to setupTopPanelWithToolbarAndSlicing, so it always points at the most
   * recently built slicing row.
   */
  override var topToolbar: JPanel? = null

  /**
   * Null until the first grid callback runs; the data provider returns this value for the datagrid
   * key.
   */
  private var datagrid: DataGrid? = null
  private val formatValueProperty = AtomicProperty(dataViewerModel.format)
  /**
   * Starts from the persisted flag and is edited by the formatting popup; it is written back to
   * storage only on OK.
   */
  private val toRememberFormatProperty = AtomicProperty(isNeededToRememberFormat())

  override var slicingValueFromUI: String = ""
    get() = slicingTextField.text
    set(value) {
      field = value
      slicingTextField.text = value
    }

  /**
   * Runs before slicingTextField is initialized; the provider lambda reads datagrid and this only
   * when queried, so the early call has nothing to read.
   */
  init {
    setupDataProvider()
  }

  override val slicingTextField: EditorTextField = initializeSliceTextFieldNewTable()

  /**
   * Must stay below slicingTextField: Kotlin runs initializers in declaration order, and the
   * empty-tab layout places that field's component.
   */
  init {
    setupTablePanelForEmptyTab()
  }

  companion object {
    val PY_DATA_VIEWER_POWERFUL_PANEL_KEY: DataKey<PyDataViewerPowerfulPanel> =
      DataKey.create("PY_DATA_VIEWER_POWERFUL_PANEL_KEY")
    val PY_DATA_VIEWER_POWERFUL_PANEL_DATAGRID_KEY: DataKey<DataGrid> =
      DataKey.create("PY_DATA_VIEWER_POWERFUL_PANEL_DATAGRID_KEY")
    private const val DATA_VIEWER_POWERFUL_PANEL_SLICING_PANEL_SHOWN: String = "py.data.viewer.new.table.slicing.panel.shown"
    private const val DATA_VIEWER_POWERFUL_PANEL_IS_NEEDED_TO_REMEMBER_FORMAT: String = "py.data.viewer.new.table.is.needed.to.remember.format"
    private const val DATA_VIEWER_POWERFUL_PANEL_FORMAT_TO_REMEMBER: String = "py.data.viewer.new.table.remember.format.to.be.remembered"

    fun isNewSlicingPanelShown(): Boolean {
      return PropertiesComponent.getInstance().getBoolean(DATA_VIEWER_POWERFUL_PANEL_SLICING_PANEL_SHOWN, false)
    }

    fun setNewSlicingPanelShown(value: Boolean) {
      // Passing false as the default means a false value is stored as the default rather than as
      // an explicit entry.
      PropertiesComponent.getInstance().setValue(DATA_VIEWER_POWERFUL_PANEL_SLICING_PANEL_SHOWN, value, false)
    }

    private fun isNeededToRememberFormat(): Boolean {
      return PropertiesComponent.getInstance().getBoolean(DATA_VIEWER_POWERFUL_PANEL_IS_NEEDED_TO_REMEMBER_FORMAT, false)
    }

    private fun setNeededToRememberFormat(value: Boolean) {
      PropertiesComponent.getInstance().setValue(DATA_VIEWER_POWERFUL_PANEL_IS_NEEDED_TO_REMEMBER_FORMAT, value)
    }

    private fun setFormatToBeRemembered(value: String) {
      PropertiesComponent.getInstance().setValue(DATA_VIEWER_POWERFUL_PANEL_FORMAT_TO_REMEMBER, value)
    }

    private fun getFormatToBeRemembered(): String {
      // Falls back to the plain %s format when nothing has been remembered.
      return PropertiesComponent.getInstance().getValue(DATA_VIEWER_POWERFUL_PANEL_FORMAT_TO_REMEMBER, "%s")
    }
  }

  override var formatValueFromUI: String
    get() {
      // A persisted remember flag takes precedence over the popup's current value; for example,
      // with remembered %.3f and a property holding %s, the getter returns %.3f.
      if (isNeededToRememberFormat()) return getFormatToBeRemembered()
      return formatValueProperty.get()
    }
    set(value) {
      formatValueProperty.set(value)
    }

  override var isColoredValueFromUI: Boolean
    get() = dataViewerModel.protectedColored
    set(value) {
      dataViewerModel.protectedColored = value
    }

  override fun recreateTable() {
    // Calls createTable with no arguments, so it falls back to the model's debug value (asserted
    // non-null) and to formatValueFromUI.
    removeAll()
    add(createTable(), BorderLayout.CENTER)
  }

  private fun initializeSliceTextFieldNewTable(): EditorTextField {
    val slicingEditorTextField = createEditorForSlicing()

    // Completion for the slicing field is driven by the same model as the panel.
    val completionProviderSlicingTextField = PyDataViewerModel.PyDataViewerCompletionProvider(dataViewerModel)
    completionProviderSlicingTextField.apply(slicingEditorTextField)
    return slicingEditorTextField
  }

  private fun setupTablePanelForEmptyTab() {
    removeAll()
    // An empty JPanel stands in for the grid toolbar, and isForEmptyTable keeps the slicing row
    // visible without the hide action.
    add(setupTopPanelWithToolbarAndSlicing(JPanel(), true), BorderLayout.NORTH)

    val panelCenter = panel {
      row {
        label(IdeCoreBundle.message("message.nothingToShow"))
          .resizableColumn()
          .align(AlignX.CENTER)
          .align(AlignY.CENTER)
          .also { it.component.foreground = JBUI.CurrentTheme.Label.disabledForeground(false) }
      }.resizableRow()
    }
    add(panelCenter, BorderLayout.CENTER)
  }

  override fun setupDataProvider() {
    val toolbarDataProvider = DataProvider { dataId ->
      when (dataId) {
        PY_DATA_VIEWER_POWERFUL_PANEL_KEY.name -> this
        // May still be null before any table has been created.
        PY_DATA_VIEWER_POWERFUL_PANEL_DATAGRID_KEY.name -> datagrid
        else -> null
      }
    }
    PyDataViewerPanel.addDataProvider(this, toolbarDataProvider)
  }

  override fun updateUI(chunk: ArrayChunk,
                        originalDebugValue: PyDebugValue,
                        strategy: DataViewStrategy,
                        modifier: Boolean) {
    removeAll()
    // Field and tab updates come before the table is built, because createTable falls back to
    // formatValueFromUI when the chunk has no format.
    updateTabNameSlicingFieldAndFormatField(chunk, originalDebugValue, modifier)
    add(createTable(originalDebugValue, chunk), BorderLayout.CENTER)
  }

  override fun createTable(originalDebugValue: PyDebugValue?, chunk: ArrayChunk?): JComponent {
    // A chunk's own format wins over the UI format.
    val debugValue = originalDebugValue ?: dataViewerModel.debugValue!!
    val format: String = chunk?.format ?: formatValueFromUI
    val previewTable = PyDataViewTableFactoryImpl.createTable(
      dataViewerModel.project,
      debugValue,
      dataViewerModel.modifiedVarName,
      format,
      null,
      ActionManager.getInstance().getAction("DataView.Table.Toolbar.Right") as ActionGroup
    ) { grid ->
      datagrid = grid
      gridMutableStateFlow.value = grid

      if (PyDataView.isColoringEnabled(dataViewerModel.project)) {
        // Coloring is per column only for values whose type name contains dataframe in any case;
        // for example, DataFrame is colored per column and ndarray across the whole table.
        val heatmapColorLayer = TableHeatmapColorLayer.installOn(grid)
        heatmapColorLayer?.setPerColumn(debugValue.type?.lowercase()?.contains("dataframe") == true)
      }
      (grid.resultView as? TableResultView)?.localFilterState?.isEnabled =
        DSTablesSettingsState.instance.showDGLocalFiltersInDataView
      // The grid's original toolbar is moved into a new panel that adds the slicing row beneath
      // it.
      val originalTableToolbarPanel: Component? = datagrid?.panel?.topComponent

      originalTableToolbarPanel?.let {
        val topPanelOfGrid: Component = setupTopPanelWithToolbarAndSlicing(it, false)
        datagrid?.panel?.setTopComponent(topPanelOfGrid)
      }
    }

    // Ties the table's lifetime to this panel so it is disposed along with it.
    if (previewTable is Disposable) {
      Disposer.register(this, previewTable)
    }
    return previewTable
  }

  private fun setupTopPanelWithToolbarAndSlicing(originalTableToolbarPanel: Component, isForEmptyTable: Boolean): JPanel {
    val newTopPanel = JPanel(BorderLayout())

    newTopPanel.add(originalTableToolbarPanel, BorderLayout.NORTH)

    val newActionGroup = DefaultActionGroup(DataViewOpenSlicingDocumentationAction())
    // Only real tables get the hide action; the empty tab keeps just the documentation action.
    if (!isForEmptyTable) newActionGroup.add(DataViewHideSlicingPanelAction())

    val slicingToolbar = ActionManager.getInstance().createActionToolbar("SlicingPanelToolbar", newActionGroup, true)
    slicingToolbar.component.border = BorderFactory.createEmptyBorder()
    // Actions in this toolbar resolve their context from the combined top panel.
    slicingToolbar.setTargetComponent(newTopPanel)


    val commonPanelSlicingTextFieldAndSlicingToolbar = panel {
      row {
        // The single slicingTextField instance is placed in every new top panel; by Swing rules,
        // adding it moves it out of any earlier parent.
        cell(slicingTextField.component).resizableColumn().align(AlignX.FILL).gap(RightGap.SMALL)
        cell(slicingToolbar.component).align(AlignX.RIGHT)
      }
    }
    topToolbar = commonPanelSlicingTextFieldAndSlicingToolbar

    // Hidden for real tables unless the user has chosen to show the slicing panel; always visible
    // on the empty tab.
    topToolbar?.isVisible = isNewSlicingPanelShown() || isForEmptyTable

    newTopPanel.add(commonPanelSlicingTextFieldAndSlicingToolbar, BorderLayout.SOUTH)
    newTopPanel.border = IdeBorderFactory.createBorder(JBUI.CurrentTheme.Editor.BORDER_COLOR, SideBorder.BOTTOM)

    // datagrid is null here when building the empty-tab layout.
    PyDataViewerPowerfulPanelHelper.installGotItTooltip(originalTableToolbarPanel, datagrid)

    return newTopPanel
  }

  override fun setError(text: String, modifier: Boolean) {
    val errorInfo = SimpleErrorInfo.create(composeErrorMessage(text, modifier))

    // Errors appear as a balloon at the caret in the slicing field instead of replacing the table.
    GridUtil.showErrorBalloon(
      errorInfo,
      slicingTextField.component,
      PyDataViewerPowerfulPanelHelper.getSliceEditorTextFieldCaretPoint(slicingTextField)
    )
  }

  fun createFormattingPopUp(): JBPopup {
    // The popup edits the two atomic properties directly; they are persisted only through
    // onFormattingPopUpOk.
    return PyDataViewerPowerfulPanelHelper.createFormattingPopUp(
      dataViewerModel.project,
      formatValueProperty,
      toRememberFormatProperty,
      ::onFormattingPopUpOk,
    )
  }

  private fun onFormattingPopUpOk(popup: JBPopup?) {
    if (toRememberFormatProperty.get()) {
      setNeededToRememberFormat(true)
      setFormatToBeRemembered(formatValueProperty.get())
    }
    else {
      // Clearing the flag leaves the previously remembered format stored, but the getter no longer
      // reads it.
      setNeededToRememberFormat(false)
    }
    // Re-applies the view with the new format before closing the popup.
    onEnterPressed(TextFieldCommandSource.FORMATTING)
    popup?.cancel()
  }

  private fun createEditorForSlicing(): EditorTextField {
    // The field starts with the variable's expression, or empty text when the model has none.
    val document = EditorFactory.getInstance().createDocument(dataViewerModel.modifiedVarName ?: "")
    val editorForSlicing = object : EditorTextField(document, dataViewerModel.project, PythonFileType.INSTANCE) {
      // The Enter listener is attached inside createEditor so every editor the field creates gets
      // it.
      override fun createEditor(): EditorEx {
        val editor = super.createEditor()
        // Applies the slice when Enter is pressed in the slicing field
        editor.contentComponent.addKeyListener(object : KeyAdapter() {
          override fun keyPressed(e: KeyEvent) {
            if (e.keyCode == KeyEvent.VK_ENTER) {
              onEnterPressed(TextFieldCommandSource.SLICING)
            }
          }
        })
        return editor
      }
    }

    val borderColor = JBUI.CurrentTheme.ToolWindow.background()
    // The zero-width outer border plus the 6-pixel inner border in the tool-window background give
    // the field padding that blends with its background.
    val border = CompoundBorder(CustomLineBorder(borderColor, 0, 0, 0, 0),
                                CustomLineBorder(borderColor, 6, 6, 6, 6))

    // The placeholder shows Enter as the current keymap renders it.
    val enterShortcutText: String = KeymapUtil.getShortcutText(KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), null))

    editorForSlicing.font = EditorFontType.getGlobalPlainFont().deriveFont(UISettingsUtils.getInstance().scaledEditorFontSize)
    editorForSlicing.background = borderColor
    editorForSlicing.setPlaceholder(PyScientificBundle.message("DataViewSlicingPanel.placeholder", enterShortcutText))
    editorForSlicing.setShowPlaceholderWhenFocused(true)
    editorForSlicing.component.border = border
    return editorForSlicing
  }
}
