package de.obvara.tools.preferences.common;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A preferences tree stored in a directory: each node is a directory, its
 * values are kept in the file "values.properties" of the directory.
 */
public class LocatorPreferences extends AbstractPreferences {

	private static final String VALUES = "values.properties"; //$NON-NLS-1$

	private final ILocator<?> directory;

	/**
	 * null until first read, and again after sync or removal; then the next access loads the file.
	 */
	private Properties values;

	/**
	 * A new root stored in <code>directory</code>.
	 */
	public LocatorPreferences(ILocator<?> directory) {
		this(null, "", directory); //$NON-NLS-1$
	}

	protected LocatorPreferences(LocatorPreferences parent, String name,
			ILocator<?> directory) {
		super(parent, name);
		this.directory = directory;
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		return new LocatorPreferences(this, name, directory.getChild(name));
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		List<String> result = new ArrayList<>();
		// A missing directory has no children; only subdirectories count, so the values file is
		// not listed.
		if (directory.exists() && directory.isDirectory()) {
			try {
				for (ILocator<?> child : directory.listLocators(null)) {
					if (child.isDirectory()) {
						result.add(child.getName());
					}
				}
			} catch (IOException e) {
				throw new BackingStoreException(e);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		// Nothing was loaded, so nothing changed and the file is left as it is.
		if (values == null) {
			return;
		}
		ILocator<?> file = directory.getChild(VALUES);
		try {
			// No values means no file, rather than an empty one.
			if (values.isEmpty()) {
				if (file.exists()) {
					file.delete();
				}
				return;
			}
			try (OutputStream os = file.getOutputStream()) {
				// entrySet() gives the keys of values in sorted order for store().
				Properties sorted = new Properties() {
					private static final long serialVersionUID = 1L;

					@Override
					public synchronized java.util.Set<java.util.Map.Entry<Object, Object>> entrySet() {
						return new TreeMap<Object, Object>(LocatorPreferences.this.values).entrySet();
					}
				};
				sorted.putAll(values);
				sorted.store(os, null);
			}
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
	}

	@Override
	protected String getSpi(String key) {
		return loadValues().getProperty(key);
	}

	@Override
	protected String[] keysSpi() {
		return loadValues().stringPropertyNames().toArray(new String[0]);
	}

	private Properties loadValues() {
		if (values == null) {
			values = new Properties();
			ILocator<?> file = directory.getChild(VALUES);
			if (file.exists()) {
				try (InputStream is = file.getInputStream()) {
					values.load(is);
				} catch (IOException | IllegalArgumentException e) {
					// do not keep a partial or empty copy over the stored file
					values = null;
					// Unchecked because the SPI getters can not throw BackingStoreException; the
					// next access tries to load again.
					throw new IllegalStateException(e);
				}
			}
		}
		return values;
	}

	@Override
	protected void putSpi(String key, String value) {
		loadValues().setProperty(key, value);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		try {
			ILocator<?> file = directory.getChild(VALUES);
			if (file.exists()) {
				file.delete();
			}
			// Children are removed before their parent, so the directory holds nothing else by
			// now.
			if (directory.exists()) {
				directory.delete();
			}
		} catch (IOException e) {
			throw new BackingStoreException(e);
		}
		// Dropped so a later access does not see the removed values.
		values = null;
	}

	@Override
	protected void removeSpi(String key) {
		loadValues().remove(key);
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// Pending values are written first, then dropped so the next read loads the file with
		// changes made by others.
		flushSpi();
		values = null;
	}
}
