// Stand-in for the IDE platform's application: the EDT, pooled threads, services and the message bus.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

interface Application : ComponentManager {
  val isHeadlessEnvironment: Boolean
  fun invokeLater(runnable: Runnable)
  fun executeOnPooledThread(runnable: Runnable): Future<*>
}

class ApplicationImpl : ComponentManagerImpl(), Application {
  private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  override val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()

  /**
   * Unlike the platform's invokeLater, which waits for modal dialogs to close before running, this
   * hands the runnable straight to Swing, so it runs even while a modal dialog is open.
   */
  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  override fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)
}

object ApplicationManager {
  private val instance: Application by lazy { ApplicationImpl() }

  @JvmStatic
  fun getApplication(): Application = instance
}

/**
 * The Swing event dispatch thread.
 */
val Dispatchers.EDT: CoroutineContext
  get() = Dispatchers.Swing
