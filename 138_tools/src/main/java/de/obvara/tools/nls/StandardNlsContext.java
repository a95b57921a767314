package de.obvara.tools.nls;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * An {@link INlsContext} shared by all threads of the process.
 */
public class StandardNlsContext implements INlsContext {

	private Locale locale;

	/**
	 * One stack for all threads: a push by one thread changes the locale every thread sees.
	 */
	private final Deque<Locale> stack = new ArrayDeque<Locale>();

	public StandardNlsContext() {
		super();
	}

	@Override
	public synchronized Locale getLocale() {
		if (!stack.isEmpty()) {
			return stack.peek();
		}
		// A null base is resolved on each call, so later changes of the JVM default show through.
		return locale == null ? Locale.getDefault() : locale;
	}

	@Override
	public synchronized boolean isLocalePushed() {
		return !stack.isEmpty();
	}

	@Override
	public synchronized void popLocale() {
		// poll() on an empty stack does nothing, so an unbalanced pop is ignored.
		stack.poll();
	}

	@Override
	public synchronized void pushLocale(final Locale pLocale) {
		// Null pushes the current locale, so the matching pop still restores the previous one.
		stack.push(pLocale == null ? getLocale() : pLocale);
	}

	@Override
	public synchronized void setLocale(final Locale pLocale) {
		this.locale = pLocale;
	}
}
