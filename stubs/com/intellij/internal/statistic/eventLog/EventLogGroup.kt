// Stand-in for the IDE platform's usage statistics log: events of a group, each with its registered
// fields, are kept in memory in the order they were logged and printed to the error output.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import java.util.concurrent.CopyOnWriteArrayList

class EventLogGroup(val id: String, val version: Int) {
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId, fields.toList())
}

data class LoggedEvent(val groupId: String, val eventId: String, val data: Map<String, Any?>)

object FeatureUsageLog {
  val events: MutableList<LoggedEvent> = CopyOnWriteArrayList()
}

class VarargEventId(private val group: EventLogGroup, val eventId: String, private val fields: List<EventField<*>>) {
  fun log(vararg pairs: EventPair<*>) {
    for (pair in pairs) require(pair.field in fields) { "Field ${pair.field.name} is not registered in $eventId" }
    val event = LoggedEvent(group.id, eventId, pairs.associate { it.field.name to it.loggedValue })
    FeatureUsageLog.events.add(event)
    System.err.println("Usage event ${group.id}/${eventId}: ${event.data}")
  }
}
