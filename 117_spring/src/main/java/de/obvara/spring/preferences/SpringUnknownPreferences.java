package de.obvara.spring.preferences;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * The empty, read only {@link java.util.prefs.Preferences} node given for a root that
 * {@link SpringMappedPreferences} does not know: it has no keys, and its children are just as
 * empty.
 */
public class SpringUnknownPreferences extends AbstractPreferences {

	/**
	 * Not read here; it is passed on so that children are built the same way.
	 */
	private final ConfigurableEnvironment environment;

	public SpringUnknownPreferences(ConfigurableEnvironment environment, AbstractPreferences parent, String name) {
		super(parent, name);
		this.environment = environment;
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		return new String[0];
	}

	/**
	 * Every child name gives another empty node, so any path below an unknown root resolves
	 * instead of failing.
	 */
	@Override
	protected AbstractPreferences childSpi(String name) {
		return new SpringUnknownPreferences(environment, this, name);
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
	}

	@Override
	protected String getSpi(String key) {
		return null;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		return new String[0];
	}

	/**
	 * Writes are dropped, so a later get still returns the caller's default.
	 */
	@Override
	protected void putSpi(String key, String value) {
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
	}

	@Override
	protected void removeSpi(String key) {
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
	}

}
