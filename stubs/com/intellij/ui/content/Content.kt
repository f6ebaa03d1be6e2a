// Stand-in for the IDE platform's tool window content: a component with a title and user data,
// disposed with what is registered on it.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String, val isLockable: Boolean) : UserDataHolderBase(), Disposable {
  var shouldDisposeContent: Boolean = false
    private set

  fun setShouldDisposeContent(value: Boolean) {
    shouldDisposeContent = value
  }

  override fun dispose() {
    component.parent?.remove(component)
  }
}

class ContentFactory {
  fun createContent(component: JComponent, displayName: String, isLockable: Boolean): Content = Content(component, displayName, isLockable)

  companion object {
    @JvmStatic
    fun getInstance(): ContentFactory = ContentFactory()
  }
}
