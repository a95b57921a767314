package de.obvara.tools.preferences.common;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.MemoryPreferences;
import de.obvara.tools.preferences.PreferencesAdapter;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A preferences factory built from several scopes. Values are read from the
 * scope registered last first and from the "DEFAULT" scope (in memory) last;
 * they are written to the writable scope registered last.
 */
public class ScopedPreferencesFactory implements IPreferencesFactory {

	/**
	 * One registered scope: its name, its root node and whether values may be written to it.
	 */
	private static final class Scope {
		private final String name;

		private final Preferences root;

		private final boolean writable;

		Scope(String name, Preferences root, boolean writable) {
			this.name = name;
			this.root = root;
			this.writable = writable;
		}
	}

	private String mainName = PreferencesFactory.MAIN_NAME;

	private IPreferences root;

	private final List<Scope> scopes = new ArrayList<>();

	public ScopedPreferencesFactory() {
		super();
	}

	@Override
	public IPreferences getMain() {
		// mainName is read on every call, so setMainName takes effect on the next getMain.
		return getRoot().node(mainName);
	}

	public String getMainName() {
		return mainName;
	}

	@Override
	public synchronized IPreferences getRoot() {
		if (root == null) {
			// Example: registered A (writable), B (read-only), C (writable) gives C, B, A,
			// DEFAULT. With A (writable), B (read-only) it gives A, B, DEFAULT, so the writable
			// scope goes ahead of read-only scopes registered after it.
			List<Scope> ordered = new ArrayList<>();
			Scope write = null;
			for (int i = scopes.size() - 1; i >= 0; i--) {
				Scope scope = scopes.get(i);
				if (scope.writable && write == null) {
					write = scope;
				} else {
					ordered.add(scope);
				}
			}
			if (write != null) {
				ordered.add(0, write);
			}
			// A new in-memory DEFAULT scope is made on each rebuild, so values put there earlier
			// are gone after another scope is registered.
			ordered.add(new Scope(IPreferences.SCOPE_DEFAULT,
					new MemoryPreferences(), true));
			String[] names = new String[ordered.size()];
			Preferences[] nodes = new Preferences[ordered.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ordered.get(i).name;
				nodes[i] = ordered.get(i).root;
			}
			root = new PreferencesAdapter(null, names, nodes);
		}
		return root;
	}

	/**
	 * Register the scope <code>name</code> stored in <code>directory</code>.
	 */
	public void registerPreferenceDirectory(String name, ILocator<?> directory,
			boolean writable) {
		registerPreferences(name, new LocatorPreferences(directory), writable);
	}

	/**
	 * Register the scope <code>name</code> with its root node.
	 */
	public synchronized void registerPreferences(String name,
			Preferences preferences, boolean writable) {
		scopes.add(new Scope(name, preferences, writable));
		// Forces a rebuild on the next getRoot; nodes handed out before keep the old adapter.
		root = null;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
}
