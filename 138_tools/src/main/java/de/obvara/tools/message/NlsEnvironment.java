package de.obvara.tools.message;

import java.util.Locale;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.nls.NlsContext;

/**
 * The language settings of the application: the base locale of the {@link NlsContext}.
 */
public class NlsEnvironment {

	/** The configuration entry holding the locale code (for example "de" or "de-CH"). */
	public static final String ARG_LOCALE = "locale";

	private static final NlsEnvironment Active = new NlsEnvironment();

	/**
	 * The language settings in use.
	 */
	public static NlsEnvironment get() {
		return Active;
	}

	protected NlsEnvironment() {
		super();
	}

	/**
	 * Take the settings from <code>args</code> (entry {@link #ARG_LOCALE}).
	 */
	public void configure(final IArgs args) {
		if (args == null) {
			return;
		}
		Object locale = args.get(ARG_LOCALE);
		// A Locale value is used directly; any other value goes through its string form, such as
		// "de_CH".
		if (locale instanceof Locale) {
			NlsContext.get().setLocale((Locale) locale);
		} else if (locale != null) {
			setLocale(String.valueOf(locale));
		}
	}

	/**
	 * The locale in force.
	 */
	public Locale getLocale() {
		return NlsContext.get().getLocale();
	}

	/**
	 * Set the locale from its code ("de", "de_CH" or "de-CH"); null or empty for the default
	 * locale of the JVM.
	 */
	public void setLocale(final String localeCode) {
		// A null or blank code passes null to the NlsContext for the default locale.
		if (localeCode == null || localeCode.trim().isEmpty()) {
			NlsContext.get().setLocale(null);
			return;
		}
		// forLanguageTag reads only "-" as separator, so "de_CH" is turned into "de-CH" first.
		NlsContext.get().setLocale(Locale.forLanguageTag(localeCode.trim().replace('_', '-')));
	}
}
