// Stand-in for the IDE platform's usage statistics fields.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.utils.PluginInfo as PluginInfoData

open class EventField<T>(val name: String, private val transform: (T) -> Any? = { it }) {
  fun with(value: T): EventPair<T> = EventPair(this, transform(value))
}

class EventPair<T>(val field: EventField<T>, val loggedValue: Any?)

object EventFields {
  @JvmField
  val PluginInfo: EventField<PluginInfoData> = EventField("plugin") { it.id }

  @JvmField
  val DurationMs: EventField<Long> = EventField("duration_ms")

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EventField<T> = EventField(name) { it.name }

  @JvmStatic
  fun Class(name: String): EventField<Class<*>?> = EventField(name) { it?.name }

  /**
   * The value is logged rounded up to a power of two, keeping its sign: 1000 is logged as 1024.
   */
  @JvmStatic
  fun RoundedInt(name: String): EventField<Int> = EventField(name) { value ->
    val magnitude = Math.abs(value)
    val rounded = if (magnitude <= 1) magnitude else Integer.highestOneBit(magnitude - 1) shl 1
    if (value < 0) -rounded else rounded
  }
}
