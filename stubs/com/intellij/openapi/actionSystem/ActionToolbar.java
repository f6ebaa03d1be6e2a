// Stand-in for the IDE platform's action toolbar: a row of the buttons of an action group, whose
// actions take their data context from the target component.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  JComponent getTargetComponent();

  void setTargetComponent(JComponent component);

  void updateActionsImmediately();
}
