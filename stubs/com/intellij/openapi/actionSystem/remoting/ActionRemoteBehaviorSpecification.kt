// Stand-in for the IDE platform's marker of where an action runs in a split frontend and backend.
package com.intellij.openapi.actionSystem.remoting

interface ActionRemoteBehaviorSpecification {
  interface Frontend : ActionRemoteBehaviorSpecification
}
