/*
 * Copies a default profile tree into the profile directory on the first run, unless the
 * CheckOnStartup preference is false. perform creates the profile directory if needed and then
 * uses a flag file inside it as a one-time marker. createNewFile succeeds only while the flag is
 * absent, so every later run stops there. Preferences come lazily from a node of the main
 * preferences.
 */
package com.rentatix.application.welcome.profile;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;

/**
 * Creates the default profile on first startup.
 * 
 */
@BeanComponent(role = "application.welcome")
public class ProfileWelcome implements IFunctor, IPreferencesSupport {

	/**
	 * Preference key read by isCheckOnStartup; a missing entry counts as true.
	 */
	static public final String ATTR_CHECK_ON_STARTUP = "CheckOnStartup";

	private IPreferences preferences;

	/**
	 * The logger for this class.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Subclass hook; the node name comes from getPreferencesName.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	@Override
	final public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "profile";
	}

	public boolean isCheckOnStartup() {
		return getPreferences().getBoolean(ATTR_CHECK_ON_STARTUP, true);
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		if (!isCheckOnStartup()) {
			return null;
		}
		try {
			File profileDir = FileEnvironment.get().getProfileDir();
			if (!profileDir.exists()) {
				profileDir.mkdirs();
			}
			// The flag is created before the source folder is checked, so a missing source or a
			// failed copy is not retried on later runs.
			File file = new File(profileDir, ".profile.flag");
			if (!file.createNewFile()) {
				return null;
			}
			file = new File(FileEnvironment.get().getWorkingDir(), "profile");
			if (!file.exists()) {
				return null;
			}
			FileTools.copyRecursively(file, profileDir);
		} catch (IOException e) {
			Log.log(Level.WARN, "error creating default profile content");
		}
		return null;
	}
}
