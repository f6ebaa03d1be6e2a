/*
 * Builds a popup for editing a list of table filter rows over a data grid, where each row is a
 * column, condition and value triple and all rows share one And/Or operator. DSFilterViewPanel
 * stores itself in the grid's user data so findFilterViewPanel can reach it from a DataContext.
 * The editable state lives in FilterValues as GraphProperty objects bound to the row widgets;
 * Apply copies them into a plain-string snapshot and Cancel writes that snapshot back. Rows are
 * rebuilt from the property list by repaintFilters, and getMainPopup has to run before addFilter,
 * because it creates the scroll pane that addFilter scrolls.
 */
package com.intellij.scientific.tables.panel.filtering

import com.intellij.CommonBundle
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.tables.DSTableBundle
import com.intellij.scientific.tables.panel.DSTableWithStatistics
import com.intellij.scientific.tables.panel.defaultStyle
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.EMPTY_BORDER
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.FILTER_ROW_HEIGHT
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.MIN_POPUP_HEIGHT
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.MIN_POPUP_WIDTH
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.PANEL_WITH_BUTTONS_HEIGHT
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.RIGHT_AND_BORDER
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.RIGHT_OR_BORDER
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.RIGHT_WHERE_BORDER
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.SIDE_BORDER
import com.intellij.scientific.tables.panel.filtering.FilteringPanelSettings.TITLE_PANEL_HEIGHT
import com.intellij.scientific.tables.panel.getAllColumnNames
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.comboBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.textField
import com.intellij.ui.dsl.builder.whenItemSelectedFromUi
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.scale.JBUIScale

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

import kotlin.math.abs
import kotlin.math.max

/**
 * User-data key under which each panel registers itself on its grid in the constructor.
 */
@JvmField
internal val FILTER_GRID_KEY: Key<DSFilterViewPanel> = Key<DSFilterViewPanel>("FILTER_GRID_KEY")

/**
 * Returns null when the context carries no grid, or when no panel has been constructed for that
 * grid yet.
 */
internal fun findFilterViewPanel(context: DataContext): DSFilterViewPanel? {
  val grid = context.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return null
  return grid.getUserData(FILTER_GRID_KEY)
}

class DSFilterViewPanel(
  private val grid: DataGrid,
  table: DSTableWithStatistics
) : Disposable {
  private val mainComponent: JPanel = JPanel(BorderLayout())
  /**
   * Holds one row panel per filter, stacked top to bottom with no gaps; a row's position here is
   * what the remove and duplicate actions use as its list index.
   */
  private val innerComponent: JPanel = JPanel().apply { layout = VerticalLayout(0, 0) }

  private lateinit var mainPopup: JBPopup

  private val minPopupSize = Dimension(JBUIScale.scale(MIN_POPUP_WIDTH), JBUIScale.scale(MIN_POPUP_HEIGHT))
  /**
   * Starts at the minimum size; getMainPopup recomputes its height on every call and keeps the
   * width.
   */
  private val currentPopupSize = Dimension(minPopupSize)

  private lateinit var scrollPane: JBScrollPane

  internal val operators: List<@NlsSafe String> = listOf("And", "Or")
  /**
   * The column combo's choices are read once, from the viewer's data frame info, when the panel is
   * constructed.
   */
  internal val columnNames: List<@NlsSafe String> = getAllColumnNames(table.viewer?.dataFrameInfo)
  internal val conditions: List<@NlsSafe String> = listOf("Contains", "Less", "Greater")

  /**
   * getOrElse falls back to "" so an empty list gives an empty default instead of throwing.
   */
  @NlsSafe
  private val defaultOperator: String = operators.getOrElse(0) { "" }
  @NlsSafe
  private val defaultColumnName: String = columnNames.getOrElse(0) { "" }
  @NlsSafe
  private val defaultCondition: String = conditions.getOrElse(0) { "" }
  @NlsSafe
  private val defaultValue: String = ""

  private val propertyGraph: PropertyGraph = PropertyGraph()
  internal val filterValues: FilterValues = FilterValues()

  init {
    mainComponent.add(innerComponent)
    grid.putUserData(FILTER_GRID_KEY, this)
  }

  /**
   * Counts entries in the editable list, not components in innerComponent.
   */
  private val numberFiltersTotal: Int
    get() = filterValues.currentFilterValues.size

  /**
   * The new row's number equals the current list size, so createPanelWithComboBoxes appends a
   * fresh entry for it before binding; null initial values mean the defaults are used.
   */
  private fun addFilter(initialValues: List<String>? = null) {
    val newFilter = createPanelWithComboBoxes(numberFiltersTotal, initialValues)
    innerComponent.add(newFilter)
    innerComponent.updateUI()

    // Scrolls to the last filter added
    val verticalScrollBar = scrollPane.verticalScrollBar
    verticalScrollBar.value = verticalScrollBar.maximum
  }

  private fun createCancelButton(): JButton {
    val button = JButton(CommonBundle.getCancelButtonText())
    button.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        onCancelPopup()
      }
    })
    return button
  }

  private fun createApplyButton(): JButton {
    val button = JButton(CommonBundle.getApplyButtonText())
    defaultStyle(button)

    button.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        onApplyPopup()
      }
    })
    return button
  }

  private fun createPanelWithButtons(): JPanel {
    val cancelButton = createCancelButton()
    val applyButton = createApplyButton()
    // Add-filter link on the left, then the Apply and Cancel buttons on the right.
    return panel {
      row {
        link(DSTableBundle.message("ds.TableFiltering.FilterView.panel.addFilter")) {
          addFilter(null)
        }
          .align(AlignX.LEFT)

        // An empty resizable column takes up the spare width and pushes the buttons to the right
        // edge.
        cell(JPanel()).resizableColumn()

        cell(applyButton).align(AlignX.RIGHT)
        cell(cancelButton).align(AlignX.RIGHT)
      }
    }
  }

  /**
   * The row number picks the leading cell: 0 gets a "where" label, 1 gets the operator combo bound
   * to the shared operator, and any higher row gets a plain label with the operator's current
   * text. Only row 1 can change the operator.
   */
  private fun createPanelWithComboBoxes(
    filterNumber: Int = 0,
    initialValues: List<String>? = null
  ): JPanel {

    // A new entry is appended only when the row number equals the list size; otherwise the row
    // binds to an existing entry. With two rows, addFilter passes 2, the list grows to three, and
    // the new row binds index 2.
    if (filterNumber == numberFiltersTotal) {
      val list = initialValues ?: listOf(defaultColumnName, defaultCondition, defaultValue)
      putInitialFilterValues(list)
    }

    val duplicateRemoveIcon = JLabel(AllIcons.Actions.More)
    val panelWithComboBoxes = panel {
      row {
        when (filterNumber) {
          0 ->
            cell(JLabel(DSTableBundle.message("ds.TableFiltering.FilterView.panel.where")))
              .customize(UnscaledGaps(top = EMPTY_BORDER, left = SIDE_BORDER, bottom = EMPTY_BORDER, right = RIGHT_WHERE_BORDER))
          1 ->
            comboBox(operators)
              .bindItem(filterValues.currentSelectedOperator)
              .gap(RightGap.SMALL)
              .whenItemSelectedFromUi {
                // Rebuilding all rows makes the labels on rows 2 and up show the new operator text
                // and its matching right gap.
                repaintFilters()
              }
          else ->
            cell(JLabel(filterValues.currentSelectedOperator.get()))
              .customize(
                UnscaledGaps(
                  top = EMPTY_BORDER,
                  left = SIDE_BORDER,
                  bottom = EMPTY_BORDER,
                  right = if (filterValues.currentSelectedOperator.get() == "Or") RIGHT_OR_BORDER else RIGHT_AND_BORDER)
              )
        }
        // Each widget is bound to the entry's GraphProperty, so edits go into the list and values
        // set by Cancel come back into the widgets.
        comboBox(columnNames)
          .bindItem(filterValues.currentFilterValues[filterNumber].columnName)
          .gap(RightGap.SMALL)
        comboBox(conditions)
          .bindItem(filterValues.currentFilterValues[filterNumber].condition)
          .gap(RightGap.SMALL)
        textField()
          .bindText(filterValues.currentFilterValues[filterNumber].value)
        cell(duplicateRemoveIcon)
      }
    }

    // The icon opens a menu that removes or duplicates this row.
    addActionsToDuplicateRemoveIcon(duplicateRemoveIcon, panelWithComboBoxes, filterNumber)
    return panelWithComboBoxes
  }

  /**
   * Restores the snapshot before closing, so the next repaint shows the last applied filters.
   */
  private fun onCancelPopup() {
    filterValues.newValuesCancelled()
    mainPopup.cancel()
  }

  /**
   * Snapshots the edited values, then closes; Apply and Cancel both close the popup through
   * cancel().
   */
  private fun onApplyPopup() {
    filterValues.newValuesApplied()
    mainPopup.cancel()
  }

  /**
   * Expects at least three values, in the order column, condition, value.
   */
  private fun putInitialFilterValues(initialValues: List<String>) {
    filterValues.currentFilterValues.add(CurrentFilterValues(
      propertyGraph.property(initialValues[0]),
      propertyGraph.property(initialValues[1]),
      propertyGraph.property(initialValues[2])
    ))
  }

  /**
   * Rebuilds every row from the list. If the list is empty, row 0 has number 0, equal to the size,
   * so a default entry is appended; after a repaint there is always at least one row.
   */
  internal fun repaintFilters() {
    innerComponent.removeAll()
    innerComponent.add(createPanelWithComboBoxes())

    for (filterNumber in 1 until numberFiltersTotal) {
      innerComponent.add(createPanelWithComboBoxes(filterNumber))
    }
    innerComponent.updateUI()
  }

  private fun addActionsToDuplicateRemoveIcon(duplicateRemoveIcon: JLabel, panelWithComboBoxes: JPanel, filterNumber: Int) {
    duplicateRemoveIcon.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val components = innerComponent.components
        // The position is read at click time, so it reflects rows removed since this row was
        // built.
        val index = components.indexOf(panelWithComboBoxes)
        // Builds a context menu from the group and shows it at the icon's position within the row
        // panel.
        ActionManager.getInstance().createActionPopupMenu("DSTableFilters",
                                                          DuplicateRemoveFilterAction(panelWithComboBoxes, index, filterNumber)
        )
          .component.show(panelWithComboBoxes, duplicateRemoveIcon.x, duplicateRemoveIcon.y)
      }
    })
  }

  /**
   * Removes the row's widgets and its list entry at the same index. Removing row 0 or 1 needs a
   * full rebuild so the next row takes over the "where" label or the operator combo; removing a
   * later row only refreshes the layout.
   */
  fun onRemoveFilter(panelWithComboBoxes: JPanel, index: Int, filterNumber: Int) {
    innerComponent.remove(panelWithComboBoxes)
    filterValues.currentFilterValues.removeAt(index)

    when (filterNumber) {
      0 -> repaintFilters()
      1 -> {
        // With one row left, the operator is no longer shown anywhere, so it goes back to the
        // default.
        if (numberFiltersTotal == 1) {
          filterValues.currentSelectedOperator.set(defaultOperator)
        }
        repaintFilters()
      }
      else -> innerComponent.updateUI()
    }
  }

  /**
   * The copy is appended as the last row, not placed after the original, and it copies values
   * rather than sharing the original's properties.
   */
  fun onDuplicateFilter(index: Int) {
    val duplicatedValues = listOf(
      filterValues.currentFilterValues[index].columnName.get(),
      filterValues.currentFilterValues[index].condition.get(),
      filterValues.currentFilterValues[index].value.get()
    )
    addFilter(duplicatedValues)
  }

  /**
   * Each call rebuilds the rows, a new scroll pane, a new button panel and a new popup, and
   * replaces mainPopup.
   */
  fun getMainPopup(): JBPopup {
    repaintFilters()

    // Height is rows times the row height plus the button and title panel heights, but never below
    // the minimum, and scaled after the max. With three filters that is 3 * FILTER_ROW_HEIGHT +
    // PANEL_WITH_BUTTONS_HEIGHT + TITLE_PANEL_HEIGHT, unless MIN_POPUP_HEIGHT is larger.
    currentPopupSize.height = JBUIScale.scale(max(numberFiltersTotal * FILTER_ROW_HEIGHT + PANEL_WITH_BUTTONS_HEIGHT + TITLE_PANEL_HEIGHT, MIN_POPUP_HEIGHT))

    val dialogPanel = JPanel(BorderLayout())
    dialogPanel.border = BorderFactory.createEmptyBorder(EMPTY_BORDER, SIDE_BORDER, EMPTY_BORDER, SIDE_BORDER)

    scrollPane = JBScrollPane(mainComponent)
    scrollPane.preferredSize.setSize(Dimension(scrollPane.preferredSize.size.width, JBUIScale.scale(numberFiltersTotal * FILTER_ROW_HEIGHT)))
    dialogPanel.add(scrollPane)

    dialogPanel.add(createPanelWithButtons(), BorderLayout.SOUTH)

    // Clicking outside does not close the popup, so it closes through Apply or Cancel.
    mainPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(dialogPanel, null)
      .setProject(grid.project)
      .setRequestFocus(true)
      .setResizable(true)
      .setMovable(true)
      .setCancelOnClickOutside(false)
      .setTitle(DSTableBundle.message("ds.TableFiltering.FilterView.panel.name"))
      .setMinSize(minPopupSize)
      .setLocateWithinScreenBounds(false)
      .createPopup()

    mainPopup.setSize(currentPopupSize)
    mainPopup.canClose()

    return mainPopup
  }

  /**
   * Editable state of one filter row; the three properties are bound directly to its widgets.
   */
  data class CurrentFilterValues(
    val columnName: GraphProperty<String>,
    val condition: GraphProperty<String>,
    val value: GraphProperty<String>
  )

  /**
   * Popup menu for one row. It captures the row's panel, its position when clicked, and the number
   * it was built with; the number decides how much onRemoveFilter repaints.
   */
  inner class DuplicateRemoveFilterAction(
    val panelWithComboBoxes: JPanel,
    val index: Int,
    val filterNumber: Int
  ) : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      // Gives an empty menu when no event is supplied.
      if (e == null) return arrayOf()
      return arrayOf(
        RemoveFilterAction(),
        DuplicateFilterAction()
      )
    }

    inner class RemoveFilterAction : AnAction(DSTableBundle.message("ds.TableFiltering.FilterView.panel.removeFilter")) {
      override fun actionPerformed(e: AnActionEvent) {
        onRemoveFilter(panelWithComboBoxes, index, filterNumber)
      }
    }

    inner class DuplicateFilterAction : AnAction(DSTableBundle.message("ds.TableFiltering.FilterView.panel.duplicateFilter")) {
      override fun actionPerformed(e: AnActionEvent) {
        onDuplicateFilter(index)
      }
    }
  }

  /**
   * Keeps the editable operator and rows next to the last applied snapshot of them. The snapshot
   * starts as one default row, the same as the single row a first repaint creates.
   */
  inner class FilterValues(
    val currentSelectedOperator: GraphProperty<String> = propertyGraph.property(defaultOperator),
    val currentFilterValues: MutableList<CurrentFilterValues> = mutableListOf(),
    private var appliedSelectedOperator: String = defaultOperator,
    private var appliedFilterValues: MutableList<AppliedFilterValues> = mutableListOf()
  ) {
    init {
      appliedFilterValues = mutableListOf(
        AppliedFilterValues(
          defaultColumnName,
          defaultCondition,
          defaultValue
        )
      )
    }

    inner class AppliedFilterValues(
      val columnName: @NlsSafe String,
      val condition: @NlsSafe String,
      val value: @NlsSafe String
    )

    /**
     * Copies current values out as plain strings, so later edits do not change the snapshot.
     */
    fun newValuesApplied() {
      appliedSelectedOperator = currentSelectedOperator.get()

      appliedFilterValues = currentFilterValues.map {
        AppliedFilterValues(it.columnName.get(), it.condition.get(), it.value.get())
      }.toMutableList()
    }

    /**
     * Restores the operator, makes the editable list the same length as the snapshot, then copies
     * the snapshot values in. With a snapshot of 2 and 4 current rows the diff is -2, so the last
     * two are dropped; with 3 and 1 the diff is 2, so two default rows are added and then
     * overwritten. Equal sizes remove nothing.
     */
    fun newValuesCancelled() {
      currentSelectedOperator.set(appliedSelectedOperator)

      val filterNumberDiff = appliedFilterValues.size - currentFilterValues.size
      if (filterNumberDiff > 0) {
        restoreRemovedFilters(filterNumberDiff)
      }
      else {
        removeAddedFilters(filterNumberDiff)
      }

      // Indices are valid here because the list lengths were matched just before.
      appliedFilterValues.forEachIndexed { index, applied ->
        val current = currentFilterValues[index]
        current.columnName.set(applied.columnName)
        current.condition.set(applied.condition)
        current.value.set(applied.value)
      }
    }

    private fun restoreRemovedFilters(filterNumberDiff: Int) {
      // Placeholder rows only; newValuesCancelled overwrites their values right after.
      repeat(filterNumberDiff) {
        val defaultFilter = CurrentFilterValues(
          propertyGraph.property(defaultColumnName),
          propertyGraph.property(defaultCondition),
          propertyGraph.property(defaultValue)
        )
        currentFilterValues.add(defaultFilter)
      }
    }

    private fun removeAddedFilters(filterNumberDiff: Int) {
      repeat(abs(filterNumberDiff)) {
        currentFilterValues.removeLast()
      }
    }
  }

  override fun dispose() {
  }
}
