// Stand-in for the IDE platform's editor: a document (a Swing text document) and a one-line editor
// whose content component is a text field on it.
package com.intellij.openapi.editor

import javax.swing.text.PlainDocument

class Document(text: String) {
  val swingDocument: PlainDocument = PlainDocument().also { it.insertString(0, text, null) }

  var text: String
    get() = swingDocument.getText(0, swingDocument.length)
    set(value) {
      swingDocument.remove(0, swingDocument.length)
      swingDocument.insertString(0, value, null)
    }
}

class EditorFactory {
  fun createDocument(text: CharSequence): Document = Document(text.toString())

  companion object {
    @JvmStatic
    fun getInstance(): EditorFactory = EditorFactory()
  }
}

