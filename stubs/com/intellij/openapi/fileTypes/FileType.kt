// Stand-in for the IDE platform's file types.
package com.intellij.openapi.fileTypes

interface FileType {
  val name: String
}
