// Stand-in for the Python plug-in's file type.
package com.jetbrains.python

import com.intellij.openapi.fileTypes.FileType

class PythonFileType private constructor() : FileType {
  override val name: String = "Python"

  companion object {
    @JvmField
    val INSTANCE: PythonFileType = PythonFileType()
  }
}
