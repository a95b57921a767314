/*
 * Settings dialog for preferences that, once OK is accepted, also flushes the root preferences
 * store so changes are written out.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.SettingsDialog;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.HeadlessException;

public class PreferencesDialog extends SettingsDialog {

	private static final IMessageBundle MSG = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * @param context
	 * @throws HeadlessException
	 */
	public PreferencesDialog(IComponent parent, ISettingsContext context)
			throws HeadlessException {
		super(parent, context);
	}

	/**
	 * @param context
	 * @param modal
	 * @throws HeadlessException
	 */
	public PreferencesDialog(IComponent parent, ISettingsContext context,
			boolean modal) throws HeadlessException {
		super(parent, context, modal);
	}

	/**
	 * Runs the inherited OK check first and flushes only when it passed.
	 */
	protected boolean isOkPressedOk() {
		boolean ok = super.isOkPressedOk();
		if (ok) {
			try {
				PreferencesFactory.get().getRoot().flush();
			} catch (Exception e) {
				// A failed flush is reported to the user, but the result stays true.
				Reporter
						.get()
						.reportError(
								CommonMessages.ErrorTitle.getString(),
								MSG.getString("PreferencesDialog.Error.Flush"), //$NON-NLS-1$
								e, 0);
			}
		}
		return ok;
	}
}
