package com.intellij.python.scientific.powerfuldataviewer

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.python.scientific.PyScientificBundle
import com.intellij.ui.EditorTextField
import com.intellij.ui.GotItTooltip
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.awt.Component
import java.awt.Point
import javax.swing.JComponent

object PyDataViewerPowerfulPanelHelper {
  private const val SLICING_GOT_IT_ID = "py.data.viewer.new.table.slicing.got.it"

  /**
   * Points at the table's toolbar, where the slicing panel is shown again; it shows once, and only
   * once the table exists.
   */
  fun installGotItTooltip(toolbar: Component, datagrid: DataGrid?) {
    if (datagrid == null || toolbar !is JComponent) return
    GotItTooltip(SLICING_GOT_IT_ID, PyScientificBundle.message("DataViewSlicingPanel.gotIt"), datagrid)
      .show(toolbar, GotItTooltip.BOTTOM_MIDDLE)
  }

  /**
   * Just below the caret of the slicing field.
   */
  fun getSliceEditorTextFieldCaretPoint(textField: EditorTextField): RelativePoint {
    val contentComponent = textField.editor.contentComponent
    val caret = contentComponent.modelToView2D(contentComponent.caretPosition)
    return RelativePoint(contentComponent, Point(caret?.x?.toInt() ?: 0, caret?.let { (it.y + it.height).toInt() } ?: contentComponent.height))
  }

  /**
   * The format field and the 'remember' checkbox write into the properties as they change; OK hands
   * the popup to [onOk].
   */
  fun createFormattingPopUp(project: Project,
                            formatProperty: AtomicProperty<String>,
                            rememberProperty: AtomicProperty<Boolean>,
                            onOk: (JBPopup?) -> Unit): JBPopup {
    var popup: JBPopup? = null
    val content = panel {
      row(PyScientificBundle.message("DataViewFormat.format")) {
        textField().bindText(formatProperty)
      }
      row {
        checkBox(PyScientificBundle.message("DataViewFormat.remember")).bindSelected(rememberProperty)
      }
      row {
        button("OK") { onOk(popup) }
      }
    }
    popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null)
      .setProject(project)
      .setTitle(PyScientificBundle.message("DataViewFormat.title"))
      .setRequestFocus(true)
      .createPopup()
    return popup
  }
}
