// Stand-in for the Python debugger's data viewer: the model of a viewer tab, the viewer panel that
// opens an expression's value (or shows why it can't), its strategies and data providers.
package com.jetbrains.python.debugger.containerview

import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import java.awt.BorderLayout
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu

enum class TextFieldCommandSource { SLICING, FORMATTING }

/**
 * The types that the viewer shows as tables.
 */
class DataViewStrategy private constructor(val typeName: String) {
  companion object {
    /**
     * Only these three type names get a strategy here, so any other type shows as an error. The
     * debugger's data viewer also shows NumPy arrays as tables.
     */
    private val strategies = listOf("DataFrame", "Series", "Dataset").map { DataViewStrategy(it) }

    fun getStrategy(typeName: String?): DataViewStrategy? = strategies.firstOrNull { it.typeName == typeName }
  }
}

object PyDataView {
  const val COLORING_PROPERTY: String = "python.debugger.dataview.coloring"

  @JvmStatic
  fun isColoringEnabled(project: Project): Boolean = PropertiesComponent.getInstance().getBoolean(COLORING_PROPERTY, true)
}

object PyDataViewerPanel {
  @JvmStatic
  fun addDataProvider(component: JComponent, provider: DataProvider) = DataManager.registerDataProvider(component, provider)
}

class PyDataViewerModel(val project: Project, val frameAccessor: PyFrameAccessor) {
  var format: String = "%s"
  var protectedColored: Boolean = PyDataView.isColoringEnabled(project)
  var debugValue: PyDebugValue? = null
  var modifiedVarName: String? = null

  /**
   * Ctrl+Space in the field offers the program's variables that start with the typed text.
   */
  class PyDataViewerCompletionProvider(private val model: PyDataViewerModel) {
    fun apply(field: EditorTextField) {
      field.editor.contentComponent.addKeyListener(object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
          if (e.keyCode != KeyEvent.VK_SPACE || !e.isControlDown) return
          val prefix = field.text
          val names = model.frameAccessor.evaluate("' '.join(sorted(k for k in globals() if k.startswith(${pythonString(prefix)})))", false, false)
          val menu = JPopupMenu()
          names.value.orEmpty().split(' ').filter { it.isNotEmpty() }.forEach { name ->
            menu.add(JMenuItem(name).apply { addActionListener { field.text = name } })
          }
          if (menu.componentCount > 0) menu.show(field, 0, field.height)
        }
      })
    }

    private fun pythonString(text: String) = "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'"
  }
}

/**
 * A viewer tab: [apply] evaluates an expression and shows its value, or the error.
 */
abstract class PyDataViewerAbstractPanel(val dataViewerModel: PyDataViewerModel, val isNewTable: Boolean) : JPanel(BorderLayout()), Disposable {
  abstract var topToolbar: JPanel?
  abstract var slicingValueFromUI: String
  abstract val slicingTextField: EditorTextField
  abstract var formatValueFromUI: String
  abstract var isColoredValueFromUI: Boolean

  abstract fun recreateTable()
  abstract fun setupDataProvider()
  abstract fun updateUI(chunk: ArrayChunk, originalDebugValue: PyDebugValue, strategy: DataViewStrategy, modifier: Boolean)
  abstract fun createTable(originalDebugValue: PyDebugValue? = null, chunk: ArrayChunk? = null): JComponent
  abstract fun setError(text: String, modifier: Boolean)

  /**
   * Evaluation and the UI update run on the calling thread. The platform's panel evaluates on a
   * pooled thread and updates the UI afterwards.
   */
  fun apply(expression: String, modifier: Boolean) {
    val value = dataViewerModel.frameAccessor.evaluate(expression, false, true)
    if (value.isErrorOnEval) return setError(value.value.orEmpty(), modifier)
    val strategy = DataViewStrategy.getStrategy(value.type) ?: return setError("A value of type ${value.type} can't be shown", modifier)
    try {
      updateUI(ArrayChunk(value, formatValueFromUI), value, strategy, modifier)
    }
    catch (e: Exception) {
      setError(e.message ?: e.toString(), modifier)
    }
    revalidate()
    repaint()
  }

  /**
   * Both the slicing field and the format popup show the field's expression again, with the format.
   */
  protected fun onEnterPressed(source: TextFieldCommandSource) = apply(slicingValueFromUI, false)

  protected fun composeErrorMessage(text: String, modifier: Boolean): String = if (modifier) "The value can't be changed: $text" else text

  protected fun updateTabNameSlicingFieldAndFormatField(chunk: ArrayChunk, originalDebugValue: PyDebugValue, modifier: Boolean) {
    dataViewerModel.debugValue = originalDebugValue
    dataViewerModel.modifiedVarName = originalDebugValue.name
    dataViewerModel.format = chunk.format ?: dataViewerModel.format
    name = originalDebugValue.name
    slicingValueFromUI = originalDebugValue.name
    formatValueFromUI = dataViewerModel.format
  }

  override fun dispose() {
    dataViewerModel.debugValue = null
  }
}
