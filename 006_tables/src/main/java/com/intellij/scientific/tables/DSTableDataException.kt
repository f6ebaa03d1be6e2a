/*
 * Unchecked exception carrying a message and, optionally, a cause.
 */
package com.intellij.scientific.tables

class DSTableDataException : RuntimeException {
  constructor(message: String?) : super(message)
  constructor(message: String?, cause: Throwable) : super(message, cause)
}
