/*
 * Obtains a password by showing a PIN dialog on the UI thread, parented to the application
 * window's shell if one exists and otherwise to a default parent shell. Message and title fall
 * back to a bundled message and an empty message when unset. In silent mode no dialog is shown and
 * Secret.EMPTY is returned.
 */
package com.rentatix.security.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.swt.dialog.ExtendedPINDialog;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.valueholder.ObjectHolder;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class PasswordProvider implements IPasswordProvider, IPrompter {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IMessage message;

	private IMessage title;

	@Override
	public IMessage getMessage() {
		if (message == null) {
			return Msg.getMessage("PasswordProvider.Message");
		}
		return message;
	}

	@Override
	public Secret getPassword() {
		if (Toolkit.get().isSilent()) {
			Log.log(Level.WARN, "PasswordProvider no gui interaction allowed");
			return Secret.EMPTY;
		}
		Log.log(Level.DEBUG, "enter PIN start");
		// The holder carries the dialog's result out of the runnable; if the dialog is not
		// confirmed with OK nothing is stored in it.
		final ObjectHolder result = new ObjectHolder();
		// The holder is read right after invokeNow returns, so the dialog has to have closed by
		// then for its password to be returned.
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				Shell parentShell;
				IApplicationWindow window = ApplicationTools
						.getApplicationWindow();
				if (window != null) {
					parentShell = SWTStageTools
							.getShellOrDefault(window
									.getComponent());
				} else {
					parentShell = SWTStageTools.getParentShellOrDefault();
				}

				ExtendedPINDialog d = new ExtendedPINDialog(parentShell);
				// The getters resolve the defaults at the moment the dialog is built, so setters
				// called earlier take effect.
				d.setMessage(getMessage());
				d.setTitle(getTitle());
				if (d.open() == Window.OK) {
					result.set(d.getPassword());
				}
			}
		});
		Log.log(Level.DEBUG, "enter PIN ready");
		return (Secret) result.get();
	}

	public IMessage getTitle() {
		if (title == null) {
			return CommonMessages.Empty;
		}
		return title;
	}

	public void setMessage(IMessage message) {
		this.message = message;
	}

	public void setTitle(IMessage title) {
		this.title = title;
	}
}
