// Stand-in for the IDE platform's com.intellij.openapi.util: Disposer, Key, user data, callbacks and
// the string annotations.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Disposes a parent's children (last registered first) before the parent itself, once.
 */
object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    // A child registered to a parent that is already disposed is disposed at once here, while the
    // platform's Disposer throws instead.
    if (parent in disposed) return dispose(child)
    children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.values.forEach { it.remove(disposable) }
      children.remove(disposable) ?: mutableListOf()
    }
    toDispose.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }

  @Synchronized
  fun isDisposed(disposable: Disposable): Boolean = disposable in disposed
}

class Key<T>(val name: String) {
  override fun toString(): String = name
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }
}

/**
 * Runs the callbacks given to [doWhenDone] once it is done.
 */
class ActionCallback {
  /**
   * This stub has only a done state, with no rejected state or doWhenRejected as the platform's
   * ActionCallback has.
   */
  private val onDone = mutableListOf<Runnable>()
  var isDone: Boolean = false
    private set

  @Synchronized
  fun setDone() {
    if (isDone) return
    isDone = true
    onDone.forEach { it.run() }
    onDone.clear()
  }

  @Synchronized
  fun doWhenDone(runnable: Runnable): ActionCallback {
    if (isDone) runnable.run() else onDone.add(runnable)
    return this
  }
}

@Target(AnnotationTarget.TYPE, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FUNCTION, AnnotationTarget.LOCAL_VARIABLE)
annotation class NlsSafe

object NlsActions {
  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
  annotation class ActionText
}

object NlsContexts {
  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
  annotation class Label

  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
  annotation class Tooltip

  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
  annotation class TabTitle
}
