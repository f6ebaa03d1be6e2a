// Stand-in for the IDE platform's message bus: topics, connections and publishers that call every
// subscriber of a topic on the calling thread.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L>(val displayName: String, val listenerClass: Class<L>) {
  companion object {
    @JvmStatic
    fun <L> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
  }
}

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun connect(parentDisposable: Disposable): MessageBusConnection =
    MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      for ((subscribed, handler) in subscriptions) {
        if (subscribed !== topic) continue
        try {
          method.invoke(handler, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          // Here the first failing handler stops delivery to the later subscribers, while the
          // platform's bus still calls the remaining subscribers.
          throw e.targetException
        }
      }
      null
    } as L
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val mine = mutableListOf<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    mine.add(subscription)
    bus.subscriptions.add(subscription)
  }

  override fun dispose() {
    bus.subscriptions.removeAll(mine.toSet())
    mine.clear()
  }
}
