/*
 * Defines a single-method listener and the message-bus topic it is registered under, so
 * subscribers can be handed a newly created DSTableImpl.
 */
package com.intellij.scientific.tables.utils

import com.intellij.scientific.tables.panel.DSTableImpl
import com.intellij.util.messages.Topic

fun interface DSTablesCreatedEventListener {

  companion object {
    val DS_TABLE_CREATED_TOPIC = Topic.create<DSTablesCreatedEventListener>(
      "DS.Table.Created",
      DSTablesCreatedEventListener::class.java
    )
  }

  fun tableCreated(table: DSTableImpl)
}
