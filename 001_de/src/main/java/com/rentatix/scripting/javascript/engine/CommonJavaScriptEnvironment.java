/*
 * Base for named JavaScript environments: each subclass supplies a name, and its preferences are
 * the node of that name under the JavaScriptEnvironment preferences. install() passes the
 * process-wide ProtectionEnvironment to initProtectionEnvironment, where subclasses register their
 * domain policies. The three boolean getters read their flag from that node on every call.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.scripting.security.IProtectionEnvironment;
import de.obvara.scripting.security.ProtectionEnvironment;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;

public abstract class CommonJavaScriptEnvironment implements
		IPreferencesSupport, IPreferencesSyncher
		{

	public static final String PREF_ACTIVE = "active";

	public static final String PREF_ALLOWJAVAACCESS = "allowJavaAccess";

	public static final String PREF_POPUPONERROR = "popupOnError";

	private IPreferences preferences;

	protected abstract String getName();

	public IPreferences getPreferences()
			{
		// The child node is looked up on first use and cached for the instance's lifetime, so
		// getName must return a fixed value.
		if (preferences == null)
			{
			preferences = JavaScriptEnvironment.get().getPreferences()
					.node(getName());
			}
		return preferences;
			}

	/**
	 * Registers nothing by default; subclasses override it to add domain policies.
	 */
	protected void initProtectionEnvironment(IProtectionEnvironment env)
			{
			}

	protected void install()
			{
		initProtectionEnvironment(ProtectionEnvironment.get());
			}

	public boolean isActive()
			{
		return getPreferences().getBoolean(PREF_ACTIVE);
			}

	public boolean isAllowJavaAccess()
			{
		return getPreferences().getBoolean(PREF_ALLOWJAVAACCESS);
			}

	public boolean isPopupOnError()
			{
		return getPreferences().getBoolean(PREF_POPUPONERROR);
			}

	/**
	 * Both sync hooks do nothing in this class.
	 */
	public void preferencesRestore()
			{
			}

	public void preferencesStore()
			{
			}
		}
