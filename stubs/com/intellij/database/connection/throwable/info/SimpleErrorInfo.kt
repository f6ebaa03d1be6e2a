// Stand-in for the data grid's error info: the message of an error.
package com.intellij.database.connection.throwable.info

class SimpleErrorInfo private constructor(val message: String) {
  companion object {
    @JvmStatic
    fun create(message: String): SimpleErrorInfo = SimpleErrorInfo(message)
  }
}
