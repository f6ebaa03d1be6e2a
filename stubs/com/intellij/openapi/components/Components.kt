// Stand-in for the IDE platform's component model: services made once on request, with the
// project and a coroutine scope handed to their constructors, and the persistent state components.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage> = [], val reportStatistic: Boolean = false)

annotation class Storage(val value: String)

@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FIELD)
annotation class ReportValue

interface ComponentManager : Disposable {
  val messageBus: MessageBus
  fun <T : Any> getService(serviceClass: Class<T>): T
}

/**
 * Makes a service the first time it is asked for: one that is registered, or marked as @Service.
 */
open class ComponentManagerImpl : ComponentManager {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  override val messageBus: MessageBus = MessageBus()
  private val registered = ConcurrentHashMap.newKeySet<Class<*>>()
  private val services = HashMap<Class<*>, Any>()

  fun registerService(serviceClass: Class<*>) {
    registered.add(serviceClass)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    services.getOrPut(serviceClass) {
      require(serviceClass in registered || serviceClass.isAnnotationPresent(Service::class.java)) { "$serviceClass is not a service" }
      newInstance(serviceClass).also { if (it is Disposable) Disposer.register(this, it) }
    } as T
  }

  /**
   * Calls the constructor whose parameters are all this manager or a coroutine scope.
   */
  fun newInstance(type: Class<*>): Any {
    val constructor = type.declaredConstructors.first { c ->
      c.parameterTypes.all { it.isInstance(this) || it == CoroutineScope::class.java }
    }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else this }.toTypedArray())
  }

  override fun dispose() {
    coroutineScope.cancel()
  }
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
