// Stand-in for the data grid: a grid of rows and columns shown page by page in a table, with a
// toolbar on top, paging below, sorting by header clicks and data from its loader.
package com.intellij.database.datagrid

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.connection.throwable.info.SimpleErrorInfo
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.awt.RelativePoint
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.table.AbstractTableModel
import kotlin.math.max
import kotlin.math.min

class GridColumn(val columnNumber: Int, val name: String, val typeName: String?)

class GridRow(val rowNum: Int, val values: Array<Any?>)

class ModelIndex<T>(private val value: Int) {
  fun asInteger(): Int = value
  override fun equals(other: Any?): Boolean = other is ModelIndex<*> && other.value == value
  override fun hashCode(): Int = value
}

data class RowSortOrder<T>(val column: T, val order: Type) {
  enum class Type { ASC, DESC, UNSORTED }
}

interface GridModelWithNestedTables {
  val isTopLevelGrid: Boolean
}

interface ResultView {
  val component: JComponent
}

/**
 * The rows of the current page and the columns, as the table shows them.
 */
class GridListModel : AbstractTableModel(), GridModel<GridRow, GridColumn> {
  var columns: List<GridColumn> = emptyList()
    private set
  val rows: MutableList<GridRow> = mutableListOf()
  var hierarchyPaths: List<List<String>>? = null

  override fun getRowCount(): Int = rows.size
  override fun getColumnCount(): Int = columns.size
  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = rows[rowIndex].values.getOrNull(columnIndex)
  override fun getColumnName(column: Int): String = hierarchyPaths?.getOrNull(column)?.joinToString(" / ") ?: columns[column].name

  fun setColumns(columns: List<GridColumn>) {
    this.columns = columns
    fireTableStructureChanged()
  }

  fun clearRows() {
    rows.clear()
    fireTableDataChanged()
  }

  fun addRows(newRows: List<GridRow>) {
    if (newRows.isEmpty()) return
    rows.addAll(newRows)
    fireTableRowsInserted(rows.size - newRows.size, rows.size - 1)
  }
}

/**
 * Which rows the grid shows: a page of [pageSize] rows from [pageStart] to [pageEnd], counted from 1.
 */
class MultiPageModel<R, C> {
  var pageSize: Int = 100
  var pageStart: Int = 1
    private set
  var pageEnd: Int = 0
    private set
  var totalRowCount: Int = 0
    private set
  val listeners: MutableList<() -> Unit> = mutableListOf()

  fun setPageStart(value: Int) {
    pageStart = value
  }

  fun setPageEnd(value: Int) {
    pageEnd = value
    listeners.forEach { it() }
  }

  fun setTotalRowCount(value: Int, precise: Boolean) {
    // This stub ignores the precise flag, while the real page model records whether the total is
    // exact.
    totalRowCount = value
  }
}

interface GridSortingModel<R, C> {
  val appliedOrdering: List<RowSortOrder<ModelIndex<C>>>
  fun getOrdering(): List<RowSortOrder<ModelIndex<C>>>
  fun setOrdering(ordering: List<RowSortOrder<ModelIndex<C>>>)
  fun apply()
  fun getAppliedSortingText(): String
  fun isSortingEnabled(): Boolean
  fun supportsAdditiveSorting(): Boolean
}

/**
 * The ordering set from the header waits until it is applied; [onOrderingChanged] hears of each new
 * ordering.
 */
abstract class AbstractGridSortingModel<R, C>(private val onOrderingChanged: () -> Unit?) : GridSortingModel<R, C> {
  private var ordering: List<RowSortOrder<ModelIndex<C>>> = emptyList()
  override var appliedOrdering: List<RowSortOrder<ModelIndex<C>>> = emptyList()

  override fun getOrdering(): List<RowSortOrder<ModelIndex<C>>> = ordering

  override fun setOrdering(ordering: List<RowSortOrder<ModelIndex<C>>>) {
    this.ordering = ordering
    onOrderingChanged()
  }

  override fun apply() {
    appliedOrdering = ordering
  }
}

open class GridDataHookUpBase<R, C>(val project: Project) {
  val dataModel: GridListModel = GridListModel()
  val pageModel: MultiPageModel<R, C> = MultiPageModel()
  var sortingModel: GridSortingModel<R, C>? = null
  lateinit var loader: GridLoaderBase
}

class GridRequestSource(val place: RequestPlace) {
  private val callback = ActionCallback()

  fun getActionCallback(): ActionCallback = callback

  interface RequestPlace
}

/**
 * Loads a page of rows into the grid's model: the page starts empty, rows are added as they come and
 * the request's callback is done after the last one.
 */
abstract class GridLoaderBase(protected val hookUp: GridDataHookUpBase<GridRow, GridColumn>,
                              protected val pageModel: MultiPageModel<GridRow, GridColumn>,
                              protected val modelUpdater: com.intellij.database.run.ui.grid.GridModelUpdater) {
  abstract fun load(source: GridRequestSource, offset: Int)

  fun loadFirstPage(source: GridRequestSource) = load(source, 0)

  fun loadNextPage(source: GridRequestSource) = load(source, pageModel.pageStart - 1 + pageModel.pageSize)

  fun loadPreviousPage(source: GridRequestSource) = load(source, max(0, pageModel.pageStart - 1 - pageModel.pageSize))

  protected fun getPositiveOffset(offset: Int): Int = max(0, min(offset, pageModel.totalRowCount - 1))

  protected fun getCount(offset: Int): Int = max(0, min(pageModel.pageSize, pageModel.totalRowCount - offset))

  protected fun loadingStarted(offset: Int) {
    javax.swing.SwingUtilities.invokeLater {
      hookUp.dataModel.clearRows()
      pageModel.setPageStart(offset + 1)
      pageModel.setPageEnd(offset)
    }
  }

  /**
   * Adds the rows to the page and answers how many were added.
   */
  protected fun addRows(rows: List<GridRow>, rowsLoaded: Int): Int {
    hookUp.dataModel.addRows(rows)
    pageModel.setPageEnd(pageModel.pageStart + rowsLoaded + rows.size - 1)
    return rows.size
  }

  protected fun afterLastRowAdded(rowsLoaded: Int, source: GridRequestSource) {
    source.getActionCallback().setDone()
  }
}

class GridPanel(center: Component, bottom: Component) {
  val component: JPanel = JPanel(BorderLayout()).apply {
    add(center, BorderLayout.CENTER)
    add(bottom, BorderLayout.SOUTH)
  }
  var topComponent: Component? = null
    private set

  fun setTopComponent(component: Component) {
    topComponent?.let { this.component.remove(it) }
    topComponent = component
    this.component.add(component, BorderLayout.NORTH)
    this.component.revalidate()
  }
}

class GridAppearance(private val view: TableResultView) {
  fun setResultViewVisibleRowCount(count: Int) {
    view.preferredScrollableViewportSize = java.awt.Dimension(view.preferredScrollableViewportSize.width, count * view.rowHeight)
  }
}

interface DataGrid : Disposable, UserDataHolder {
  val project: Project
  val panel: GridPanel
  val resultView: ResultView
  val appearance: GridAppearance
  fun getDataModel(type: DataAccessType): GridModel<GridRow?, GridColumn?>
}

interface DataGridWithNestedTables : DataGrid {
  val isNestedTableStatic: Boolean
}

/**
 * The grid of a hook-up: its rows in a table, a clicked header sorts (with Shift, adds the column
 * to the sorting), the buttons below turn the pages.
 */
class DataGridImpl(val hookUp: GridDataHookUpBase<GridRow, GridColumn>) : UserDataHolderBase(), DataGrid {
  override val project: Project get() = hookUp.project
  private val view = TableResultView(hookUp.dataModel) { column, additive -> sortBy(column, additive) }
  override val resultView: ResultView get() = view
  override val appearance: GridAppearance = GridAppearance(view)
  private val pageLabel = JLabel()
  private val previous = JButton("<").apply { addActionListener { hookUp.loader.loadPreviousPage(newSource()) } }
  private val next = JButton(">").apply { addActionListener { hookUp.loader.loadNextPage(newSource()) } }
  override val panel: GridPanel = GridPanel(JScrollPane(view), JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(previous)
    add(pageLabel)
    add(next)
  })

  init {
    DataManager.registerDataProvider(panel.component, DataProvider { if (DatabaseDataKeys.DATA_GRID_KEY.`is`(it)) this else null })
    hookUp.pageModel.listeners.add { updatePaging() }
  }

  private fun newSource() = GridRequestSource(DataGridRequestPlace(this))

  private fun updatePaging() {
    val pageModel = hookUp.pageModel
    pageLabel.text = "${pageModel.pageStart}-${pageModel.pageEnd} of ${pageModel.totalRowCount}"
    previous.isEnabled = pageModel.pageStart > 1
    next.isEnabled = pageModel.pageEnd < pageModel.totalRowCount
  }

  /**
   * A click on a column turns its order from none to ascending, to descending, to none again.
   */
  private fun sortBy(column: Int, additive: Boolean) {
    val sortingModel = hookUp.sortingModel ?: return
    if (!sortingModel.isSortingEnabled()) return
    val current = sortingModel.getOrdering()
    val previousOrder = current.firstOrNull { it.column.asInteger() == column }?.order
    val nextOrder = when (previousOrder) {
      RowSortOrder.Type.ASC -> RowSortOrder.Type.DESC
      RowSortOrder.Type.DESC -> null
      else -> RowSortOrder.Type.ASC
    }
    val kept = if (additive && sortingModel.supportsAdditiveSorting()) current else emptyList()
    val newOrder = nextOrder?.let { RowSortOrder(ModelIndex<GridColumn>(column), it) }
    val ordering = if (previousOrder != null && kept.isNotEmpty()) kept.mapNotNull { if (it.column.asInteger() == column) newOrder else it }
                   else kept.filter { it.column.asInteger() != column } + listOfNotNull(newOrder)
    sortingModel.setOrdering(ordering)
    hookUp.loader.loadFirstPage(newSource())
  }

  @Suppress("UNCHECKED_CAST")
  override fun getDataModel(type: DataAccessType): GridModel<GridRow?, GridColumn?> = hookUp.dataModel as GridModel<GridRow?, GridColumn?>

  /**
   * In this stub, disposing only detaches the panel from its parent, whereas the real grid also
   * releases its components and listeners.
   */
  override fun dispose() {
    panel.component.parent?.remove(panel.component)
  }
}

object GridUtil {
  @JvmStatic
  fun addDataProvider(grid: DataGrid, provider: DataProvider) {
    DataManager.registerDataProvider(grid.panel.component, provider)
  }

  /**
   * Shows the error's message in a red balloon at the point.
   */
  @JvmStatic
  fun showErrorBalloon(errorInfo: SimpleErrorInfo, component: JComponent, point: RelativePoint) {
    val label = JLabel(errorInfo.message).apply {
      foreground = Color(0x9E0000)
      border = BorderFactory.createEmptyBorder(6, 8, 6, 8)
    }
    JBPopupFactory.getInstance().createComponentPopupBuilder(label, null).createPopup().show(point)
  }
}

class HierarchicalColumnsDataGridModel {
  class ColumnNamesHierarchyNode(val name: String, val children: List<ColumnNamesHierarchyNode>) {
    /**
     * The path of names from below the root to each leaf, in order.
     */
    fun leafPaths(): List<List<String>> =
      children.flatMap { child -> if (child.children.isEmpty()) listOf(listOf(child.name)) else child.leafPaths().map { listOf(child.name) + it } }

    companion object {
      /**
       * Groups neighbouring columns that share their top names.
       */
      fun fromPaths(paths: List<List<String>>, name: String = ""): ColumnNamesHierarchyNode {
        val children = mutableListOf<ColumnNamesHierarchyNode>()
        var i = 0
        while (i < paths.size) {
          val head = paths[i].firstOrNull() ?: ""
          var j = i
          while (j < paths.size && paths[j].firstOrNull() == head && paths[j].size > 1) j++
          if (j == i) {
            children.add(ColumnNamesHierarchyNode(head, emptyList()))
            i++
          }
          else {
            children.add(fromPaths(paths.subList(i, j).map { it.drop(1) }, head))
            i = j
          }
        }
        return ColumnNamesHierarchyNode(name, children)
      }
    }
  }
}
