package de.obvara.tools.message;

import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * A message bundle read from the <code>.properties</code> resources of a class loader by
 * {@link ResourceBundle}, for the locale in force at each lookup.
 */
public class ResourceMessageBundle extends CommonMessageBundle {

	/**
	 * Only .properties files are read, and there is no fallback to the JVM default locale: with
	 * locale fr and default de, a missing messages_fr yields messages.properties, not messages_de.
	 */
	private static final ResourceBundle.Control Control = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private final ClassLoader classLoader;

	private final Supplier<Locale> locale;

	private final String name;

	public ResourceMessageBundle(final String name, final ClassLoader classLoader, final Supplier<Locale> locale) {
		this.name = name;
		this.classLoader = classLoader;
		this.locale = locale;
	}

	/**
	 * The resource bundle for the locale in force, or null if there is none.
	 */
	protected ResourceBundle getBundle() {
		try {
			// ResourceBundle caches bundles by name, locale and loader, so asking at each lookup
			// does not reread the files.
			return ResourceBundle.getBundle(name, getLocale(), classLoader, Control);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	@Override
	public Set<String> getCodes() {
		ResourceBundle bundle = getBundle();
		if (bundle == null) {
			return Collections.emptySet();
		}
		// A sorted copy; keySet also holds the keys of parent bundles such as the base file.
		return new TreeSet<String>(bundle.keySet());
	}

	@Override
	protected Locale getLocale() {
		Locale result = locale == null ? null : locale.get();
		// Without a supplier, or when it returns null, the JVM default locale is used.
		return result == null ? Locale.getDefault() : result;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPattern(final String code) {
		if (code == null) {
			return null;
		}
		ResourceBundle bundle = getBundle();
		// containsKey is checked first because getString throws MissingResourceException for a
		// missing key.
		if (bundle == null || !bundle.containsKey(code)) {
			return null;
		}
		return bundle.getString(code);
	}
}
