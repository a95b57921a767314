/*
 * Maps dotted paths onto a preferences tree: every segment before the last names a child node and
 * the last names the key. The root comes from the constructor, setRoot or the "node" attribute, or
 * else lazily from the factory root. Values are stored as text converted by the ConverterRegistry,
 * and a null value removes the key.
 */
package com.rentatix.claptz.ui.widgets;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

public class PreferencesModel implements IModel, IElementConfigurable {

	private IPreferences root;

	public PreferencesModel() {
		super();
	}

	public PreferencesModel(IPreferences root) {
		super();
		this.root = root;
	}

	protected Object basicGet(IPreferences node, String key, boolean compute) {
		if (compute) {
			// compute chooses between the child node named key and the stored value of key;
			// getPath calls this only with true to step into parent segments.
			return node.node(key);
		} else {
			return node.get(key);
		}
	}

	protected Object basicSetValue(IPreferences node, String key, Object value) {
		// The previous stored value is read before the change and returned; setPath ignores it.
		String old = node.get(key);
		if (value == null) {
			node.remove(key);
		} else {
			String valueString = null;
			try {
				valueString = ConverterRegistry.get().convert(value,
						String.class);
			} catch (ConversionException e) {
				// When conversion fails, the String.valueOf form of the value is stored.
				valueString = String.valueOf(value);
			}
			node.put(key, valueString);
		}
		return old;
	}

	public void configure(IElement element) throws ConfigurationException {
		String node = element.attributeValue("node", null);
		// Without a node attribute the root stays as it is, so getRoot can still fall back to the
		// factory root.
		if (node != null) {
			setRoot(PreferencesFactory.get().getRoot().node(node));
		}
	}

	public IModel getModel(String path) {
		// Every segment is treated as a node: "a.b" gives a model rooted at node b under node a.
		IPreferences node = (IPreferences) getPath(getRoot(), path, true);
		return new PreferencesModel(node);
	}

	protected Object getPath(IPreferences node, String path, boolean compute) {
		String key = path;
		String parent = null;
		// Splits at the first dot and recurses on the rest: "a.b.c" steps into a, then b, and ends
		// with c read as a value or as a node, depending on compute.
		int dot = key.indexOf('.');
		if (dot != -1) {
			parent = key.substring(0, dot);
			key = key.substring(dot + 1);
		}
		if (parent == null) {
			if (compute) {
				return node.node(key);
			} else {
				return node.get(key);
			}
		} else {
			IPreferences nnode = (IPreferences) basicGet(node, parent, true);
			return getPath(nnode, key, compute);
		}
	}

	public Object getPropertyValue(String path) {
		return getPath(getRoot(), path, false);
	}

	public IPreferences getRoot() {
		// The factory root is fetched once and cached; a root set earlier is kept.
		if (root == null) {
			root = PreferencesFactory.get().getRoot();
		}
		return root;
	}

	protected void setPath(IPreferences node, String path, Object value) {
		String key = path;
		String parent = null;
		// Splits at the last dot, unlike getPath, but reaches the same node: for "a.b.c" the
		// parent "a.b" is resolved as nodes and the key c is written there.
		int dot = key.lastIndexOf('.');
		if (dot != -1) {
			parent = key.substring(0, dot);
			key = key.substring(dot + 1);
		}
		IPreferences nnode = node;
		if (parent != null) {
			nnode = (IPreferences) getPath(node, parent, true);
		}
		basicSetValue(nnode, key, value);
	}

	/**
	 * Writes follow the same path as {@link #getPropertyValue(String)}: the segments before the
	 * last dot are nodes, the last one the key.
	 */
	public void setPropertyValue(String path, Object value) {
		setPath(getRoot(), path, value);
	}

	public void setRoot(IPreferences root) {
		this.root = root;
	}

}
