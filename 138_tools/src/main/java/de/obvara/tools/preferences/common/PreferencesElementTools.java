package de.obvara.tools.preferences.common;

import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;

import java.util.Iterator;

/**
 * Reads preference values from configuration elements, in the structure of
 * the Java preferences XML format: "entry" elements with "key" and "value"
 * attributes give values, "node" elements with a "name" attribute give child
 * nodes, "map" elements group entries.
 */
public class PreferencesElementTools {

	/**
	 * Only "entry", "node" and "map" children are read; any other child element is skipped without
	 * error.
	 */
	private static final String ATTR_KEY = "key"; //$NON-NLS-1$

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$

	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$

	private static final String EL_ENTRY = "entry"; //$NON-NLS-1$

	private static final String EL_MAP = "map"; //$NON-NLS-1$

	private static final String EL_NODE = "node"; //$NON-NLS-1$

	/**
	 * Put the values declared in <code>element</code> into
	 * <code>preferences</code>.
	 */
	public static void setPreferences(IPreferences preferences, IElement element) {
		// Children are applied in document order, so a later entry with the same key overwrites an
		// earlier one.
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			String name = child.getName();
			if (EL_ENTRY.equals(name)) {
				String key = child.attributeValue(ATTR_KEY, null);
				if (key != null) {
					// A missing "value" attribute is passed on to put as null.
					preferences.put(key, child.attributeValue(ATTR_VALUE, null));
				}
			} else if (EL_NODE.equals(name)) {
				String nodeName = child.attributeValue(ATTR_NAME, null);
				if (nodeName != null) {
					// A node without a "name" is skipped with its whole subtree.
					setPreferences(preferences.node(nodeName), child);
				}
			} else if (EL_MAP.equals(name)) {
				// A map adds no level; its entries go into the current node.
				setPreferences(preferences, child);
			}
		}
	}

	private PreferencesElementTools() {
		super();
	}
}
