// Stand-in for the IDE platform's observable properties: values that tell their listeners of each
// change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

interface ObservableMutableProperty<T> {
  fun get(): T
  fun set(value: T)
  fun afterChange(listener: (T) -> Unit)
}

interface GraphProperty<T> : ObservableMutableProperty<T>

open class AtomicProperty<T>(initial: T) : GraphProperty<T> {
  @Volatile
  private var value: T = initial
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value

  override fun set(value: T) {
    if (this.value == value) return
    this.value = value
    listeners.forEach { it(value) }
  }

  override fun afterChange(listener: (T) -> Unit) {
    listeners.add(listener)
  }
}

class PropertyGraph {
  /**
   * Unlike the platform's property graph, this tracks no dependencies between its properties, so
   * changing one never updates another.
   */
  fun <T> property(initial: T): GraphProperty<T> = AtomicProperty(initial)
}
