// Stand-in for the IDE platform's editor: one line of text, edited in its content component.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document
import javax.swing.JTextField

class EditorEx(val document: Document) {
  val contentComponent: JTextField = JTextField(document.swingDocument, null, 0)
}
