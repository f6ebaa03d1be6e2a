package com.intellij.scientific.tables

/**
 * Names the data that a loaded chunk belongs to: the table expression it was read from.
 */
data class DataId(val expression: String)
