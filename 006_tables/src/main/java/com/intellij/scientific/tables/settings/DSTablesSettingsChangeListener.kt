/*
 * A one-method listener and its message-bus topic, through which a change of the tables settings
 * is announced.
 */
package com.intellij.scientific.tables.settings

import com.intellij.util.messages.Topic

fun interface DSTablesSettingsChangeListener {
  companion object {
    val DS_TABLES_SETTINGS_TOPIC: Topic<DSTablesSettingsChangeListener> =
      Topic.create("DS.Tables.Settings.Changed", DSTablesSettingsChangeListener::class.java)
  }

  fun settingsChanged()
}
