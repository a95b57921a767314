package de.obvara.tools.message;

import java.util.Set;

/**
 * A message bundle that gets the real bundle from the {@link IMessageBundleFactory} in use at each
 * lookup, so that bundles created early (in static fields) follow a factory registered later.
 */
public class DeferredMessageBundle extends CommonMessageBundle {

	private final ClassLoader classLoader;

	private final String name;

	public DeferredMessageBundle(final String name, final ClassLoader classLoader) {
		this.name = name;
		this.classLoader = classLoader;
	}

	@Override
	public String format(final String pattern, final Object... args) {
		// Formatting is delegated as well, so the current bundle's locale applies rather than that
		// of CommonMessageBundle.getLocale.
		return getBundle().format(pattern, args);
	}

	/**
	 * The bundle of the factory in use.
	 */
	protected IMessageBundle getBundle() {
		// The factory and the bundle are looked up anew on each call and never cached.
		return MessageBundleFactory.get().getMessageBundle(name, classLoader);
	}

	@Override
	public Set<String> getCodes() {
		return getBundle().getCodes();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPattern(final String code) {
		return getBundle().getPattern(code);
	}
}
