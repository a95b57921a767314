package de.obvara.tools.message;

import java.util.Locale;

import de.obvara.tools.nls.NlsContext;

/**
 * An {@link IMessageBundleFactory} whose bundles read their messages for the locale of the
 * {@link NlsContext} in force at each lookup.
 */
public class NlsContextMessageBundleFactory extends BasicMessageBundleFactory {

	public NlsContextMessageBundleFactory() {
		super();
	}

	@Override
	protected Locale getLocale() {
		// The locale of the NlsContext replaces the JVM default; bundles read it at each lookup
		// through their locale supplier.
		return NlsContext.get().getLocale();
	}
}
