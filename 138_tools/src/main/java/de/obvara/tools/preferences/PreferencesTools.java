package de.obvara.tools.preferences;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Helpers for {@link IPreferences}: arguments stored as nodes, long values,
 * secrets, enumerations and the string forms of some value types (lists
 * separated by ';', maps as "key=value;...").
 */
public class PreferencesTools {

	/**
	 * The length of the parts of a long value.
	 */
	private static final int CHUNK = Preferences.MAX_VALUE_LENGTH;

	private static final String CHUNK_SEPARATOR = "#"; //$NON-NLS-1$

	private static final String SEPARATOR = ";"; //$NON-NLS-1$

	/**
	 * The item of <code>meta</code> stored under <code>key</code>, else the
	 * default item of <code>meta</code>.
	 */
	public static EnumItem getEnumItem(IPreferences preferences,
			EnumMeta<?> meta, String key) {
		return getEnumItem(preferences, meta, key, null);
	}

	/**
	 * The item of <code>meta</code> stored under <code>key</code>, else the
	 * item with id <code>defaultId</code>, else the default item of
	 * <code>meta</code>.
	 */
	public static EnumItem getEnumItem(IPreferences preferences,
			EnumMeta<?> meta, String key, String defaultId) {
		return meta.getItemOrDefault(preferences.get(key, defaultId));
	}

	/**
	 * A value stored with {@link #putLarge}.
	 */
	public static String getLarge(IPreferences preferences, String key,
			String def) {
		String first = preferences.get(key);
		if (first == null) {
			return def;
		}
		StringBuilder result = new StringBuilder(first);
		// Reads "key#1", "key#2", ... up to the first missing part, so a gap ends the value.
		for (int i = 1;; i++) {
			String part = preferences.get(key + CHUNK_SEPARATOR + i);
			if (part == null) {
				break;
			}
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * A secret stored with {@link #putSecret}.
	 */
	public static Secret getSecret(IPreferences preferences, String key,
			Secret def) {
		String value = preferences.get(key);
		if (value == null) {
			return def;
		}
		// A stored form that Secret.parse can not read gives def.
		Secret result = Secret.parse(value);
		return result == null ? def : result;
	}

	/**
	 * Copy the values and child nodes of <code>preferences</code> into
	 * <code>args</code> (child nodes become nested arguments); values found
	 * replace those in <code>args</code>.
	 * 
	 * @return <code>args</code>
	 */
	public static IArgs mergeArgs(IPreferences preferences, IArgs args) {
		// A store failure ends the copy; what was read so far stays in args.
		try {
			for (String key : preferences.keys()) {
				// With PreferencesAdapter a key hidden by a "null" modifier is put with the value
				// null.
				args.put(key, preferences.get(key));
			}
			for (String name : preferences.childrenNames()) {
				// An existing nested argument set is merged into, so its values that the node
				// lacks are kept.
				IArgs nested = ArgTools.getArgs(args, name, null);
				if (nested == null) {
					nested = Args.create();
				}
				args.put(name, mergeArgs(preferences.node(name), nested));
			}
		} catch (BackingStoreException e) {
			// take what is available
		}
		return args;
	}

	/**
	 * Removes through remove(String), which touches only the scope written to.
	 */
	private static void removeKeys(IPreferences node) {
		try {
			for (String key : node.keys()) {
				node.remove(key);
			}
		} catch (BackingStoreException e) {
			// keep what is stored
		}
	}

	private static void putArg(IPreferences preferences, String name,
			Object value) {
		// Removes only the value named name, not a child node of that name.
		if (value == null) {
			preferences.remove(name);
			return;
		}
		if (value instanceof IArgs) {
			putArgsAll(preferences.node(name), (IArgs) value);
			return;
		}
		if (value instanceof Map) {
			IPreferences node = preferences.node(name);
			// Cleared first so entries missing from the new map do not survive from an earlier
			// store.
			removeKeys(node);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				putArg(node, String.valueOf(entry.getKey()), entry.getValue());
			}
			return;
		}
		// Checked in order: nested arguments, maps, then collections and arrays; the first match
		// wins.
		if (value instanceof Collection || value instanceof Object[]) {
			IPreferences node = preferences.node(name);
			// Cleared first so a shorter list leaves no stale indexes behind.
			removeKeys(node);
			Iterator<?> it = value instanceof Collection ? ((Collection<?>) value)
					.iterator() : java.util.Arrays.asList((Object[]) value)
					.iterator();
			// Elements go under their index: ["a", "b"] stores "0"="a" and "1"="b".
			for (int i = 0; it.hasNext(); i++) {
				putArg(node, String.valueOf(i), it.next());
			}
			return;
		}
		preferences.put(name, toValueString(value));
	}

	/**
	 * Store the arguments of <code>args</code> that <code>block</code>
	 * declares in <code>preferences</code>, see {@link #putArgsAll}.
	 */
	public static void putArgs(IPreferences preferences, IArgs args,
			IDeclarationBlock block) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			// Unnamed bindings and a null block store nothing.
			if (binding.getName() != null && block != null
					&& block.isDeclared(binding.getName())) {
				putArg(preferences, binding.getName(), binding.getValue());
			}
		}
	}

	/**
	 * Store all arguments in <code>preferences</code>: nested arguments,
	 * maps and lists as child nodes, other values in their string form;
	 * <code>null</code> removes a value.
	 */
	public static void putArgsAll(IPreferences preferences, IArgs args) {
		int index = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext(); index++) {
			IArgs.IBinding binding = it.next();
			// Unnamed bindings go under their position among all bindings: the third binding, if
			// unnamed, under "2".
			String name = binding.getName() == null ? String.valueOf(index)
					: binding.getName();
			putArg(preferences, name, binding.getValue());
		}
	}

	/**
	 * Store a value that may exceed the length limit of a preference value,
	 * in parts if needed; <code>null</code> removes it.
	 */
	public static void putLarge(IPreferences preferences, String key,
			String value) {
		// Old parts are removed first so a shorter value does not pick up stale trailing parts.
		for (int i = 1; preferences.get(key + CHUNK_SEPARATOR + i) != null; i++) {
			preferences.remove(key + CHUNK_SEPARATOR + i);
		}
		if (value == null) {
			preferences.remove(key);
			return;
		}
		// At least one part, so an empty string is stored under key and reads back as "" rather
		// than def.
		int parts = Math.max(1, (value.length() + CHUNK - 1) / CHUNK);
		for (int i = 0; i < parts; i++) {
			String part = value.substring(i * CHUNK,
					Math.min(value.length(), (i + 1) * CHUNK));
			// The first part goes under the plain key, so a short value reads back with get(key)
			// as well.
			preferences.put(i == 0 ? key : key + CHUNK_SEPARATOR + i, part);
		}
	}

	/**
	 * Store <code>secret</code> in its encoded form (see
	 * {@link Secret#getEncoded()}); <code>null</code> removes it.
	 */
	public static void putSecret(IPreferences preferences, String key,
			Secret secret) {
		preferences.put(key, secret == null ? null : secret.getEncoded());
	}

	/**
	 * <code>name</code> made usable as a preferences key and node name: "/"
	 * is replaced by "_", the length is limited.
	 */
	public static String toKeyName(String name) {
		// null stays null.
		if (name == null) {
			return null;
		}
		String result = name.replace('/', '_');
		// Limited to Preferences.MAX_NAME_LENGTH (80); names that agree in their first 80
		// characters after replacement give the same key. "a/b" gives "a_b".
		if (result.length() > Preferences.MAX_NAME_LENGTH) {
			result = result.substring(0, Preferences.MAX_NAME_LENGTH);
		}
		return result;
	}

	/**
	 * The rectangle of the string form "x;y;width;height"; if
	 * <code>value</code> can not be read, a rectangle at 0,0 with the size
	 * <code>defaultDim[2]</code> x <code>defaultDim[3]</code>, limited to the
	 * area <code>defaultDim[0]</code> x <code>defaultDim[1]</code>.
	 */
	public static Rectangle toRect(String value, int[] defaultDim) {
		if (value != null) {
			// Either ';' or ',' separates, so "10,20,300,200" reads as well; exactly four parts
			// are needed.
			String[] parts = value.split("[;,]"); //$NON-NLS-1$
			if (parts.length == 4) {
				try {
					return new Rectangle(Integer.parseInt(parts[0].trim()),
							Integer.parseInt(parts[1].trim()),
							Integer.parseInt(parts[2].trim()),
							Integer.parseInt(parts[3].trim()));
				} catch (NumberFormatException e) {
					// use default
				}
			}
		}
		// defaultDim must hold four values: {1024, 768, 1280, 600} gives 0,0 with size 1024 x 600.
		return new Rectangle(0, 0, Math.min(defaultDim[2], defaultDim[0]),
				Math.min(defaultDim[3], defaultDim[1]));
	}

	/**
	 * The string form of <code>values</code>, separated by ';'.
	 */
	public static String toString(float[] values) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(SEPARATOR);
			}
			// Each value in Java's string form, so 1.0f gives "1.0".
			result.append(values[i]);
		}
		return result.toString();
	}

	/**
	 * The string form of <code>values</code>, separated by ';'.
	 */
	public static String toString(int[] values) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(SEPARATOR);
			}
			result.append(values[i]);
		}
		return result.toString();
	}

	/**
	 * The string form "key=value;..." of <code>map</code> (a
	 * <code>null</code> value gives "key=").
	 */
	public static String toString(Map<?, ?> map) {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (result.length() > 0) {
				result.append(SEPARATOR);
			}
			// In the map's iteration order: {a=1, b=null} gives "a=1;b=".
			result.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				result.append(entry.getValue());
			}
		}
		return result.toString();
	}

	/**
	 * The string form "x;y;width;height" of <code>rectangle</code>.
	 */
	public static String toString(Rectangle rectangle) {
		return toString(new int[] { rectangle.x, rectangle.y, rectangle.width,
				rectangle.height });
	}

	/**
	 * Strings are kept as they are, numbers, booleans and characters use String.valueOf, other
	 * values their canonical conversion.
	 */
	private static String toValueString(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number || value instanceof Boolean
				|| value instanceof Character) {
			return String.valueOf(value);
		}
		try {
			Object result = ConverterRegistry.get().convert(value,
					Canonical.class);
			// A null conversion result gives null, which put(String, String) takes as removing the
			// key.
			return result == null ? null : String.valueOf(result);
		} catch (ConversionException e) {
			// A failed conversion falls back to toString().
			return String.valueOf(value);
		}
	}

	private PreferencesTools() {
		super();
	}
}
