package de.obvara.tools.message;

import java.text.MessageFormat;
import java.util.Locale;

import de.obvara.tools.nls.NlsContext;

/**
 * Base of the message bundles: formatting and messages on top of {@link #getPattern(String)}.
 */
public abstract class CommonMessageBundle implements IMessageBundle {

	@Override
	public String format(final String pattern, final Object... args) {
		if (pattern == null) {
			return null;
		}
		// Without arguments the pattern is returned untouched, so "it's" stays "it's" and needs no
		// MessageFormat quoting.
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return new MessageFormat(pattern, getLocale()).format(args);
		} catch (IllegalArgumentException e) {
			PACKAGE.Log.debug("invalid message pattern '{}'", pattern, e);
			return pattern;
		}
	}

	/**
	 * The locale that the bundle reads its messages for.
	 */
	protected Locale getLocale() {
		return NlsContext.get().getLocale();
	}

	@Override
	public IMessage getMessage(final String code, final Object... args) {
		return new BundleMessage(this, code, args);
	}

	@Override
	public String getString(final String code, final Object... args) {
		String pattern = getPattern(code);
		// A code the bundle lacks yields the code itself as text.
		if (pattern == null) {
			return code;
		}
		return format(pattern, args);
	}

	@Override
	public String toString() {
		return "message bundle " + getName();
	}
}
