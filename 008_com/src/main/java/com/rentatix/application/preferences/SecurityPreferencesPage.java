/*
 * Builds a preference page that so far has no content: createControl creates a composite with a
 * two-column grid layout and registers it as the page control.
 */
package com.rentatix.application.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SecurityPreferencesPage extends CommonPreferencesPage {

  public SecurityPreferencesPage() {
    super();
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    setControl(composite);

    GridLayout layout = new GridLayout(2, false);
    SWTTools.configureLayout(layout, false);
    composite.setLayout(layout);

  }
}
