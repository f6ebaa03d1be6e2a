// Stand-in for the IDE platform's editor text field: a one-line editor on a document, with a
// placeholder shown while it is empty.
package com.intellij.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JPanel

open class EditorTextField(val document: Document, val project: Project?, val fileType: FileType?) : JPanel(BorderLayout()) {
  private var placeholder: String? = null
  private var showPlaceholderWhenFocused = false

  /**
   * The editor is made at construction here; the platform's field makes its editor when it is
   * added to the screen and releases it when removed.
   */
  @Suppress("LeakingThis")
  val editor: EditorEx = createEditor()

  init {
    add(editor.contentComponent, BorderLayout.CENTER)
  }

  val component: JComponent get() = this

  var text: String
    get() = document.text
    set(value) {
      // The document is changed directly here, while the platform makes such changes inside a
      // write action.
      document.text = value
    }

  protected open fun createEditor(): EditorEx = EditorEx(document).also { editor ->
    editor.contentComponent.isOpaque = false
    editor.contentComponent.border = null
  }

  override fun setFont(font: Font?) {
    super.setFont(font)
    @Suppress("SENSELESS_COMPARISON")
    if (editor != null) editor.contentComponent.font = font
  }

  fun setPlaceholder(text: String?) {
    placeholder = text
  }

  fun setShowPlaceholderWhenFocused(value: Boolean) {
    showPlaceholderWhenFocused = value
  }

  override fun paintChildren(g: Graphics) {
    super.paintChildren(g)
    val hint = placeholder ?: return
    val field = editor.contentComponent
    if (text.isEmpty() && (showPlaceholderWhenFocused || !field.hasFocus())) {
      g.color = Color.GRAY
      g.font = field.font
      g.drawString(hint, field.x + field.insets.left + 2, field.y + field.baselineOf())
    }
  }

  private fun javax.swing.JTextField.baselineOf(): Int = getBaseline(width, height).takeIf { it > 0 } ?: (height * 3 / 4)
}
