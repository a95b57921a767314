/*
 * Helpers that build a settings context, fill it with pages from page factories and show it in a
 * PreferencesDialog. Each openPreferences call makes a fresh context titled with the target name,
 * turns each factory into a page node, then opens the dialog and returns its result. Page nodes
 * are added parent first: before a page is added, the factory named by its parent id is looked up
 * and its page is added recursively.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.Level;

public class PreferencesTools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected static ISettingsContext createContext(String description) {
		// A new Object is passed as the context's subject, so each call gets a distinct context.
		return SettingsContext.create(new Object(), description);
	}

	/**
	 * Creates one factory's page and adds it after its ancestors, for example page C with parent B
	 * with parent A is added as A, B, C.
	 */
	protected static void createPreferencesPageNode(ISettingsContext context,
			IPreferencesPageFactory pageFactory) {
		try {
			ISettingsPage page = pageFactory.createSettingsPage(context);
			// A factory may decline to produce a page; nothing is added then.
			if (page == null) {
				return;
			}
			if (page.getParentId() != null) {
				IPreferencesPageFactory parentPageFactory = PreferencesPageOutlet
						.get().lookupPreferencesPageFactory(
								page.getParentId());
				// An unknown parent id is skipped and the page is still added, without that
				// ancestor.
				if (parentPageFactory != null)
					createPreferencesPageNode(context, parentPageFactory);
			}
			context.addPage(page);
		} catch (ObjectCreationException e) {
			PACKAGE.Log.log(Level.WARN, "error creating properties page", e); //$NON-NLS-1$
		}
	}

	protected static void createPreferencesPageNodes(ISettingsContext context,
			IPreferencesPageFactory[] preferencesPageFactories) {
		for (int i = 0; i < preferencesPageFactories.length; i++) {
			createPreferencesPageNode(context, preferencesPageFactories[i]);
		}
	}

	/**
	 * Shows every factory registered with PreferencesPageOutlet.
	 */
	public static int openPreferences(IComponent parent, String target) {
		ISettingsContext context = createContext(Msg.getString(
				"PreferencesInstrument.TitlePreferences", target)); //$NON-NLS-1$
		createPreferencesPageNodes(context, PreferencesPageOutlet.get()
				.getPreferencesPageFactories());
		PreferencesDialog dialog = new PreferencesDialog(parent, context);
		return dialog.open();
	}

	/**
	 * Picks the first factory, if any, as the selected node; a null or empty array yields null.
	 */
	public static int openPreferences(IComponent parent, String target,
			IPreferencesPageFactory[] preferencesPageFactories) {
		IPreferencesPageFactory selectedNode = null;
		if (preferencesPageFactories != null
				&& preferencesPageFactories.length > 0) {
			selectedNode = preferencesPageFactories[0];
		}
		return openPreferences(parent, target, preferencesPageFactories,
				selectedNode);
	}

	public static int openPreferences(IComponent parent, String target,
			IPreferencesPageFactory[] preferencesPageFactories,
			IPreferencesPageFactory selectedNode) {
		ISettingsContext context = createContext(Msg.getString(
				"PreferencesInstrument.TitlePreferences", target)); //$NON-NLS-1$
		createPreferencesPageNodes(context, preferencesPageFactories);
		PreferencesDialog dialog = new PreferencesDialog(parent, context);
		return dialog.open();
	}
}
