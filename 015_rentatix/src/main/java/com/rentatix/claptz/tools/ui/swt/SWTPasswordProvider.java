/*
 * Shows a PasswordDialog over the display's active shell on the UI thread and returns the entered
 * Secret, or null when the dialog is closed other than by OK.
 */
package com.rentatix.claptz.tools.ui.swt;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.dialog.PasswordDialog;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTPasswordProvider implements IPasswordProvider {

  @Override
  public Secret getPassword() {
    // Holder array lets the Runnable pass its result back; getPassword reads it after invokeNow
    // returns.
    final Secret[] result = new Secret[1];

    Toolkit.get().invokeNow(new Runnable() {

      @Override
      public void run() {
        Display display = DisplayProvider.get().getDisplay();
        Shell shell = display.getActiveShell();
        PasswordDialog dialog = new PasswordDialog(shell);
        int open = dialog.open();
        if (open == Window.OK) {
          result[0] = dialog.getPassword();
        } else {
          result[0] = null;
        }
      }
    });

    return result[0];
  }
}
