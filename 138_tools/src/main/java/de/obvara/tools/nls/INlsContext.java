package de.obvara.tools.nls;

import java.util.Locale;

/**
 * The locale that national language support currently works with.
 * <p>
 * A locale pushed with {@link #pushLocale(Locale)} is in force until it is popped again; below
 * the pushed locales lies the base locale set with {@link #setLocale(Locale)}.
 */
public interface INlsContext {

	/**
	 * The locale in force.
	 */
	public Locale getLocale();

	/**
	 * true if a locale is pushed and not yet popped.
	 */
	public boolean isLocalePushed();

	/**
	 * Drop the locale pushed last.
	 */
	public void popLocale();

	/**
	 * Put <code>locale</code> in force until {@link #popLocale()}.
	 */
	public void pushLocale(Locale locale);

	/**
	 * Set the base locale (null for the default locale of the JVM).
	 */
	public void setLocale(Locale locale);
}
