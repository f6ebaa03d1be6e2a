package com.intellij.scientific.tables.panel

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.util.Key

/**
 * The table in an action's data context.
 */
val DS_TABLE_DATA_KEY: DataKey<DSTable> = DataKey.create("DS_TABLE_DATA_KEY")

/**
 * The table that a content holds.
 */
val DS_TABLE_KEY: Key<DSTable> = Key("DS_TABLE_KEY")
