/*
 * Applies preferences declared by extensions, choosing the target by the element's name: a node
 * named by the name attribute under the root, the main preferences, or the root itself. Any other
 * element name goes to the inherited handling.
 */
package com.rentatix.claptz.common.preferences;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.common.PreferencesElementTools;

public class PreferencesDeclarationInstaller extends
		ExtensionPointHandlerAdapter {

	/** The preferences declaration extension point name */
	public static final String XP_DECLARATION = "com.rentatix.claptz.preferences.declarations"; //$NON-NLS-1$

	public static final String XE_NODE = "node"; //$NON-NLS-1$

	public static final String XE_MAIN = "main"; //$NON-NLS-1$

	public static final String XE_ROOT = "root"; //$NON-NLS-1$

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_NODE.equals(element.getName())) {
			String name = element.attributeValue("name", null); //$NON-NLS-1$
			IPreferences root = PreferencesFactory.get().getRoot();
			// When the root returns no node for the name, the element is skipped, and the method
			// returns null just as it does for handled elements.
			IPreferences dest = root.node(name);
			if (dest == null) {
				return null;
			}
			setPreferences(dest, element);
		} else if (XE_MAIN.equals(element.getName())) {
			setPreferences(PreferencesFactory.get().getMain(), element);
		} else if (XE_ROOT.equals(element.getName())) {
			setPreferences(PreferencesFactory.get().getRoot(), element);
		} else {
			return super.basicInstallInsert(extension, element);
		}
		return null;
	}

	protected void setPreferences(IPreferences dest, IElement src) {
		// Values are written through the "DEFAULT" restriction of dest, not into dest directly.
		PreferencesElementTools.setPreferences(dest.restrict("DEFAULT"), src); //$NON-NLS-1$
	}
}
