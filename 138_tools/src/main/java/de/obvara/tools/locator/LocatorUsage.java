package de.obvara.tools.locator;

import de.obvara.tools.preferences.IPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the locations used recently, per context (for "recent files"
 * lists) and the last location per use case and context (to start dialogs
 * there). The state is kept in the preferences.
 */
public class LocatorUsage {

	/**
	 * The attribute of a document holding the context for the recent locator
	 * list.
	 */
	public static final String ATTR_LOCATORRECENTCONTEXT = "locatorRecentContext"; //$NON-NLS-1$

	private static final LocatorUsage ACTIVE = new LocatorUsage();

	private static final String PREF_NODE = "locatorusage"; //$NON-NLS-1$

	private static final String PREF_RECENT = "recent."; //$NON-NLS-1$

	private static final String PREF_LAST = "last."; //$NON-NLS-1$

	private static final String SEPARATOR = "\n"; //$NON-NLS-1$

	public static LocatorUsage get() {
		return ACTIVE;
	}

	/**
	 * Each context keeps at most 10 recent locations. The oldest drop off the end.
	 */
	private final int maxRecent = 10;

	private final Map<String, List<String>> recentLocators = new HashMap<>();

	private final Map<String, String> lastLocators = new HashMap<>();

	protected LocatorUsage() {
		super();
	}

	/**
	 * Add {@code locator} at the top of the recent list of {@code context}.
	 * 
	 * @param context
	 * @param locator
	 */
	public void addRecentLocator(String context, ILocator locator) {
		if (locator == null) {
			return;
		}
		addRecentLocator(context, locator.getFullName());
	}

	/**
	 * Add {@code location} at the top of the recent list of {@code context}.
	 * 
	 * @param context
	 * @param location
	 */
	public synchronized void addRecentLocator(String context, String location) {
		if (location == null) {
			return;
		}
		// A null context shares the list of the key "default".
		List<String> list = recentLocators.computeIfAbsent(key(context),
				k -> new ArrayList<>());
		// Removing first moves a location that is already listed to the top instead of adding it
		// twice.
		list.remove(location);
		list.add(0, location);
		while (list.size() > maxRecent) {
			list.remove(list.size() - 1);
		}
	}

	public synchronized void clearRecentLocators(String context) {
		recentLocators.remove(key(context));
	}

	/**
	 * The last location of {@code usecase} in any context.
	 * 
	 * @param usecase
	 * @return The location or null
	 */
	public String getLastLocator(String usecase) {
		return getLastLocator(usecase, null);
	}

	/**
	 * The last location of {@code usecase} in {@code context}.
	 * 
	 * @param usecase
	 * @param context
	 * @return The location or null
	 */
	public synchronized String getLastLocator(String usecase, String context) {
		// Keys are "usecase.context" with null parts as "default". Usecase "open" with context
		// null reads "open.default", which setLastLocator also writes for every context. That
		// makes "open.default" the fallback here.
		String result = lastLocators.get(key(usecase) + "." + key(context)); //$NON-NLS-1$
		if (result == null && context != null) {
			result = lastLocators.get(key(usecase) + "." + key(null)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * The recent locations of {@code context}, most recent first.
	 * 
	 * @param context
	 * @return The recent locations
	 */
	public synchronized List<String> getRecentLocators(String context) {
		List<String> list = recentLocators.get(key(context));
		// A copy is returned, so callers can change it without touching the stored list.
		return list == null ? new ArrayList<>() : new ArrayList<>(list);
	}

	private String key(String name) {
		return name == null ? "default" : name; //$NON-NLS-1$
	}

	/**
	 * Read the state from {@code preferences}.
	 * 
	 * @param preferences
	 */
	public synchronized void preferencesRestore(IPreferences preferences) {
		IPreferences node = preferences.node(PREF_NODE);
		// The old state is dropped before reading, so entries missing from the preferences are
		// forgotten. If the keys cannot be read, the state stays empty.
		recentLocators.clear();
		lastLocators.clear();
		String[] keys;
		try {
			keys = node.keys();
		} catch (Exception e) {
			return;
		}
		for (String key : keys) {
			String value = node.get(key);
			if (value == null) {
				continue;
			}
			if (key.startsWith(PREF_RECENT)) {
				List<String> list = new ArrayList<>();
				// Locations are joined with "\n", so a location must not contain a newline or it
				// comes back as several. Empty pieces are dropped.
				for (String location : value.split(SEPARATOR)) {
					if (!location.isEmpty()) {
						list.add(location);
					}
				}
				// The rest of the key is the context key, so "recent.default" restores the list of
				// the null context.
				recentLocators.put(key.substring(PREF_RECENT.length()), list);
			} else if (key.startsWith(PREF_LAST)) {
				lastLocators.put(key.substring(PREF_LAST.length()), value);
			}
		}
	}

	/**
	 * Write the state to {@code preferences}.
	 * 
	 * @param preferences
	 */
	public synchronized void preferencesStore(IPreferences preferences) {
		IPreferences node = preferences.node(PREF_NODE);
		try {
			// Stored keys are removed first so that cleared contexts do not come back on restore.
			// If listing fails, the current state is still written.
			for (String key : node.keys()) {
				node.remove(key);
			}
		} catch (Exception e) {
			// write what we have
		}
		for (Map.Entry<String, List<String>> entry : recentLocators.entrySet()) {
			node.put(PREF_RECENT + entry.getKey(),
					String.join(SEPARATOR, entry.getValue()));
		}
		for (Map.Entry<String, String> entry : lastLocators.entrySet()) {
			node.put(PREF_LAST + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Remember {@code locator} as last location of {@code usecase} in
	 * {@code context}. For a file the location is its directory.
	 * 
	 * @param usecase
	 * @param context
	 * @param locator
	 */
	public void setLastLocator(String usecase, String context, ILocator locator) {
		if (locator == null) {
			return;
		}
		setLastLocator(usecase, context, locator.getFullName());
	}

	/**
	 * Remember {@code location} as last location of {@code usecase} in
	 * {@code context}.
	 * 
	 * @param usecase
	 * @param context
	 * @param location
	 */
	public synchronized void setLastLocator(String usecase, String context,
			String location) {
		if (location == null) {
			return;
		}
		lastLocators.put(key(usecase) + "." + key(context), location); //$NON-NLS-1$
		// Also written under the "default" context, so a lookup in any context falls back to the
		// most recent location of this usecase.
		lastLocators.put(key(usecase) + "." + key(null), location); //$NON-NLS-1$
	}
}
