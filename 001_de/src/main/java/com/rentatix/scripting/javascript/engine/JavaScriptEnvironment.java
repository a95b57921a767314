/*
 * Singleton holding the root JavaScript preferences node, looked up lazily under PREFERENCESNAME
 * and used as the parent of each environment's own node. install() sets a new
 * DeferredJavaScriptEngine as the global JSEngine.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.javascript.engine.JSEngine;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * This class bundles the javascript configuration for the application.
 */
public class JavaScriptEnvironment implements IPreferencesSupport,
		IPreferencesSyncher
		{

	private final static JavaScriptEnvironment ACTIVE =
			new JavaScriptEnvironment();

	public static JavaScriptEnvironment get()
			{
		return ACTIVE;
			}

	public final static String PREFERENCESNAME = "/com.rentatix.prefs.scripting/javascript";

	private IPreferences preferences;

	public IPreferences getPreferences()
			{
		if (preferences == null)
			{
			preferences = PreferencesFactory.get().getRoot()
					.node(PREFERENCESNAME);
			}
		return preferences;
			}

	/**
	 * Each call creates a new engine, whose initializers run again on its own first use.
	 */
	protected void install()
			{
		JSEngine.set(new DeferredJavaScriptEngine());
			}

	public void preferencesRestore()
			{
			}

	public void preferencesStore()
			{
			}
		}
