// Stand-in for the IDE platform's plug-in info of a class: the id of the plug-in descriptor that the
// class's resources hold.
package com.intellij.internal.statistic.utils

data class PluginInfo(val id: String?)

fun Class<*>.getPluginInfo(): PluginInfo {
  val descriptor = classLoader?.getResource("META-INF/plugin.xml")?.readText()
  return PluginInfo(descriptor?.let { Regex("<id>(.*?)</id>").find(it)?.groupValues?.get(1) })
}
