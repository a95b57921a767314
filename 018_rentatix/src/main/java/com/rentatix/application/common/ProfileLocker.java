/*
 * Guards the profile directory over the application lifecycle: starting takes a file lock on it
 * and stopping releases it. When no lock can be obtained, the user is warned and may cancel
 * startup, unless a stored preference has switched the warning off. A lock that could not be taken
 * is kept as null, and releasing tolerates that.
 */
package com.rentatix.application.common;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.claptz.container.CancelStartupError;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.valueholder.IValueHolder;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;

/**
 * Check that the profile is not locked.
 */
@BeanComponent(role = "application.lifecycle")
public class ProfileLocker extends CommonStartStop {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * Preference key for warning if the profile is already in use.
	 */
	public static final String PREF_DLG_TOGGLE_WARN_IF_PROFILE_IN_USE = "warnIfProfileInUse";
	/**
	 * Default value for the profile-in-use warning.
	 */
	public static final boolean DEFAULT_DLG_TOGGLE_WARN_IF_PROFILE_IN_USE = true;

	private FileTools.Lock lock;

	/**
	 * Returns null when FileTools.lock yields none; startup then goes on without a lock unless the
	 * user cancels, which throws CancelStartupError.
	 */
	protected FileTools.Lock acquireLock() {
		FileTools.Lock lock = FileTools.lock(getProfileDir());
		if (lock == null) {
			IMessage title = Msg.getMessage("ProfileLocker.nolock.title");
			IMessage message = Msg.getMessage("ProfileLocker.nolock.message", getProfileDir().getAbsolutePath());
			// Starts as OK so that, with the warning switched off in preferences, startup proceeds
			// without asking.
			int response = RequestConfirmation.OPTION_OK;
			IApplication application = Application.get();
			if (application instanceof IPreferencesSupport) {
				IPreferences preferences = ((IPreferencesSupport) application).getPreferences();
				// Binds the dialog's toggle to this preference, so the user can suppress the
				// warning for later starts.
				IValueHolder valueHolder = new BooleanPrefValueHolder(preferences,
						PREF_DLG_TOGGLE_WARN_IF_PROFILE_IN_USE, DEFAULT_DLG_TOGGLE_WARN_IF_PROFILE_IN_USE);
				if ((Boolean) valueHolder.get()) {
					response = RequestConfirmation.requestConfirm(null, title, message, null,
							Msg.getMessage("ProfileLocker.nolock.toggle"), valueHolder);
				}
			} else {
				// Without preference support no toggle is offered, and the warning is shown on
				// every failed lock.
				response = RequestConfirmation.requestConfirm(null, title, message, null);
			}
			if (response == RequestConfirmation.OPTION_CANCEL) {
				throw new CancelStartupError("start cancelled by user");			
			}
		}
		return lock;
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// A null result is stored as is; releaseLock skips it.
		lock = acquireLock();
	}

	@Override
	protected void basicStop() {
		// Released before the superclass stops, the reverse of the start order.
		releaseLock();
		super.basicStop();
	}

	protected File getProfileDir() {
		return FileEnvironment.get().getProfileDir();
	}

	protected void releaseLock() {
		// Covers a stop after a failed lock and a repeated stop, since the field is cleared after
		// release.
		if (lock == null) {
			return;
		}
		lock.release();
		lock = null;
	}
}
