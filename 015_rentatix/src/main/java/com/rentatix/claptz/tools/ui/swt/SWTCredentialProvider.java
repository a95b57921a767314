/*
 * Asks the user for a user name and password in an SWT dialog and turns the answer into an
 * ICredential through the registered CredentialFactory. The dialog is opened on the UI thread via
 * Toolkit, and its result is handed back to the calling thread. A cancel or a failed creation
 * yields null. A created credential is also stored in the global CredentialProvider when that
 * provider is an ICredentialStore.
 */
package com.rentatix.claptz.tools.ui.swt;

import de.obvara.swt.dialog.AuthenticationDialog;
import de.obvara.tools.authenticate.CredentialFactory;
import de.obvara.tools.authenticate.CredentialProvider;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.ICredentialScope;
import de.obvara.tools.authenticate.ICredentialStore;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ui.Toolkit;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SWTCredentialProvider implements ICredentialProvider {

  @Override
  public boolean acceptCredentialScope(ICredentialScope scope) {
    // Only scopes with a UserPasswordCredentialSpec are accepted, which the cast in openDialog
    // relies on.
    Object credentialSpec = scope.getCredentialSpec();

    if (credentialSpec instanceof UserPasswordCredentialSpec) {
      return true;
    }
    return false;
  }

  @Override
  public ICredential getCredential(final ICredentialScope scope) {
    AuthenticationDialog dialog = openDialog(scope);
    if (dialog.getReturnCode() == Window.CANCEL) {
      return null;
    }
    Args args = Args.create();
    args.put("qualifiedUserName", dialog.getUsername());
    char[] password = dialog.getPassword();
    args.put("password", password);
    CredentialFactory credentialFactory = (CredentialFactory) FactoryTools
        .lookupFactory(CredentialFactory.class);
    ICredential credential = null;
    try {
      // An ObjectCreationException leaves credential null, and the method then returns null below.
      credential = credentialFactory.createInstance(args);
    } catch (ObjectCreationException e) {
    }
    // clear password in memory
    Arrays.fill(password, ' ');
    if (credential == null) {
      return null;
    }
    ICredentialProvider credentialProvider = CredentialProvider.get();
    if (credentialProvider instanceof ICredentialStore) {
      ((ICredentialStore) credentialProvider).setCredential(scope,
          credential);
    }
    return credential;
  }

  protected AuthenticationDialog openDialog(final ICredentialScope scope) {
    Callable<AuthenticationDialog> dialogBlock = new Callable<AuthenticationDialog>() {

      @Override
      public AuthenticationDialog call() {
        Shell parentShellOrDefault = SWTStageTools.getParentShellOrDefault();
        AuthenticationDialog dialog = new AuthenticationDialog(
            parentShellOrDefault, scope.getPrompt());
        // Pre-fills the user name from the spec.
        dialog.setUsername(((UserPasswordCredentialSpec) scope
            .getCredentialSpec()).getUser());
        dialog.open();
        return dialog;
      }
    };
    FutureTask<AuthenticationDialog> dialogTask = new FutureTask<AuthenticationDialog>(dialogBlock);
    // invokeNow runs the task on the UI toolkit and futureSimpleGet then reads its result.
    // getCredential reads the dialog's return code afterwards, so open() is expected to return
    // only once the dialog is closed.
    Toolkit.get().invokeNow(dialogTask);
    return ExceptionTools.futureSimpleGet(dialogTask);
  }
}
