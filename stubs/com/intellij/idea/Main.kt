// Stand-in for the IDE that loads this plug-in: it reads the plug-in descriptor and registers what
// it lists (extension points, services, the project activity, the settings page, registry keys,
// actions and groups), opens a project, and shows the data viewer on a variable of a Python program.
package com.intellij.idea

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectImpl
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.python.scientific.powerfuldataviewer.PyDataViewerPowerfulPanel
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.containerview.PyDataViewerModel
import kotlinx.coroutines.runBlocking
import org.w3c.dom.Element
import java.awt.BorderLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads META-INF/plugin.xml once and registers its extension points, application services,
 * registry keys and grouped actions by id; an action without its own text takes the descriptor's.
 * openProject then registers the project services and runs every recorded activity, blocking,
 * before returning. The settings dialog shows only the first configurable, reset after its
 * component is made. main needs exactly a program file and a variable name, disposes the debug
 * process with the project, and builds the frame on the EDT before asking the panel for the
 * variable.
 */
object PluginHost {
  private val descriptor by lazy {
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml"))
  }
  private val activities = mutableListOf<Class<*>>()
  private val configurables = mutableListOf<Class<*>>()
  private var loaded = false

  @Synchronized
  fun loadDescriptor() {
    if (loaded) return
    loaded = true
    val document = descriptor
    val application = ApplicationManager.getApplication() as ComponentManagerImpl
    for (element in document.elements("extensionPoint")) ExtensionPointName.registerExtensionPoint(element.getAttribute("qualifiedName"))
    for (element in document.elements("applicationService")) application.registerService(Class.forName(element.getAttribute("serviceImplementation")))
    for (element in document.elements("postStartupActivity")) activities.add(Class.forName(element.getAttribute("implementation")))
    for (element in document.elements("applicationConfigurable")) configurables.add(Class.forName(element.getAttribute("instance")))
    for (element in document.elements("registryKey")) Registry.addKey(element.getAttribute("key"), element.getAttribute("defaultValue"))
    for (element in document.elements("group")) {
      val group = DefaultActionGroup()
      for (action in element.getElementsByTagName("action").let { list -> (0 until list.length).map { list.item(it) as Element } }) {
        val instance = Class.forName(action.getAttribute("class")).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as AnAction
        if (instance.templatePresentation.text == null) instance.templatePresentation.text = action.getAttribute("text")
        ActionManager.getInstance().registerAction(action.getAttribute("id"), instance)
        group.add(instance)
      }
      ActionManager.getInstance().registerAction(element.getAttribute("id"), group)
    }
  }

  /**
   * Opens a project: its services are the descriptor's, and its activities have run.
   */
  fun openProject(name: String = "default"): Project {
    loadDescriptor()
    val project = ProjectImpl(name)
    for (element in descriptor.elements("projectService")) project.registerService(Class.forName(element.getAttribute("serviceImplementation")))
    runBlocking { activities.forEach { (project.newInstance(it) as ProjectActivity).execute(project) } }
    return project
  }

  fun createConfigurables(): List<BoundSearchableConfigurable> =
    configurables.map { it.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as BoundSearchableConfigurable }

  private fun org.w3c.dom.Document.elements(tag: String): List<Element> =
    getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
}

/**
 * Settings pages in a dialog: they are reset when it opens; Apply and OK apply them.
 */
fun showSettings(owner: JFrame?) {
  val configurable = PluginHost.createConfigurables().first()
  val dialog = JDialog(owner, configurable.getDisplayName(), true)
  val content = configurable.createComponent()
  configurable.reset()
  dialog.contentPane.add(content, BorderLayout.CENTER)
  dialog.contentPane.add(JPanel().apply {
    add(JButton("OK").apply { addActionListener { configurable.apply(); dialog.dispose() } })
    add(JButton("Apply").apply { addActionListener { configurable.apply() } })
    add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
  }, BorderLayout.SOUTH)
  dialog.pack()
  dialog.setLocationRelativeTo(owner)
  dialog.isVisible = true
}

/**
 * Usage: a Python program file and the name of one of its variables.
 */
fun main(args: Array<String>) {
  require(args.size == 2) { "Usage: <program.py> <variable>" }
  val project = PluginHost.openProject()
  val debugProcess = PyDebugProcess(File(args[0]))
  Disposer.register(project, debugProcess)
  SwingUtilities.invokeLater {
    val frame = JFrame("Data View: ${args[1]}")
    val panel = PyDataViewerPowerfulPanel(PyDataViewerModel(project, debugProcess))
    frame.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
    frame.contentPane.add(JPanel(BorderLayout()).apply {
      add(JButton("Settings").apply { addActionListener { showSettings(frame) } }, BorderLayout.EAST)
    }, BorderLayout.NORTH)
    frame.contentPane.add(panel, BorderLayout.CENTER)
    frame.setSize(1100, 700)
    frame.isVisible = true
    panel.apply(args[1], false)
  }
}
