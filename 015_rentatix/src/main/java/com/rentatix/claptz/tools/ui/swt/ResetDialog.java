/*
 * Base for OK/Reset/Cancel dialogs: subclasses build the area, load values into it and commit them
 * on OK. Reset reloads the values through initializeValues, and OK closes the dialog only when
 * commitValues returns true.
 */
package com.rentatix.claptz.tools.ui.swt;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ResetDialog extends Dialog {

  static private final IMessageBundle Msg = PACKAGE.Messages;

  static public final String RESET_LABEL = Msg.getString(
      "ResetDialog.LabelReset", new Object[] {});

  /**
   * Button id that buttonPressed routes to resetPressed instead of the default handling.
   */
  static public final int RESET_ID = 1025;

  protected ResetDialog(Shell parentShell) {
    super(parentShell);
  }

  protected abstract Control basicCreateDialogArea(Composite parent);

  @Override
  protected void buttonPressed(int buttonId) {
    if (ResetDialog.RESET_ID == buttonId) {
      resetPressed();
    } else {
      super.buttonPressed(buttonId);
    }
  }

  protected abstract boolean commitValues();

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    // The shell title comes from the subclass's getTitle.
    shell.setText(getTitle());
    SWTTools.configureShell(shell);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
        true);
    createButton(parent, ResetDialog.RESET_ID, ResetDialog.RESET_LABEL, false);
    createButton(parent, IDialogConstants.CANCEL_ID,
        IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Control control = basicCreateDialogArea(parent);
    // Runs after the subclass has built its widgets, so initializeValues can fill them.
    initializeValues();
    return control;
  }

  protected abstract String getTitle();

  protected abstract void initializeValues();

  @Override
  protected void okPressed() {
    // Returning false leaves the dialog open with the entered values in place.
    if (commitValues()) {
      super.okPressed();
    }
  }

  protected void resetPressed() {
    initializeValues();
  }
}
