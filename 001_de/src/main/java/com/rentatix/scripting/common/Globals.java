/*
 * Static accessors that return the current instance from each service's get call (application,
 * outlets, preferences, stage, variable namespaces), typed as Object.
 */
package com.rentatix.scripting.common;

import com.rentatix.claptz.stage.main.Stage;

import de.obvara.app.application.Application;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.variable.VariableNamespaces;

public class Globals {

	public static Object getApplication() {
		return Application.get();
	}

	public static Object getDocumentOutlet() {
		return DocumentOutlet.get();
	}

	public static Object getOutlet() {
		return Outlet.get();
	}

	public static Object getPreferences() {
		// Main returns the main preferences node, while getPreferencesRoot returns the root node.
		return PreferencesFactory.get().getMain();
	}

	public static Object getPreferencesRoot() {
		return PreferencesFactory.get().getRoot();
	}

	/**
	 * getOutlet, getProcessorOutlet and getWizardOutlet all return the same Outlet.get() instance.
	 */
	public static Object getProcessorOutlet() {
		return Outlet.get();
	}

	public static Object getStage() {
		return Stage.get();
	}

	public static Object getVariables() {
		return VariableNamespaces.get();
	}

	public static Object getWizardOutlet() {
		return Outlet.get();
	}

}
