package de.obvara.tools.nls;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * An {@link INlsContext} whose pushed locales belong to the thread that pushed them, for servers
 * that answer each request in its own language.
 */
public class ThreadNlsContext implements INlsContext {

	/**
	 * Volatile because the base locale is shared by all threads while the stacks are not.
	 */
	private volatile Locale locale;

	private final ThreadLocal<Deque<Locale>> stack = ThreadLocal.withInitial(ArrayDeque::new);

	public ThreadNlsContext() {
		super();
	}

	@Override
	public Locale getLocale() {
		Deque<Locale> locales = stack.get();
		if (!locales.isEmpty()) {
			return locales.peek();
		}
		Locale result = locale;
		// Read once into a local so a concurrent setLocale cannot turn it null between check and
		// use.
		return result == null ? Locale.getDefault() : result;
	}

	@Override
	public boolean isLocalePushed() {
		return !stack.get().isEmpty();
	}

	@Override
	public void popLocale() {
		Deque<Locale> locales = stack.get();
		locales.poll();
		if (locales.isEmpty()) {
			// Drops the empty deque so pooled threads keep no per-thread state; the next get()
			// creates a fresh one.
			stack.remove();
		}
	}

	@Override
	public void pushLocale(final Locale pLocale) {
		// Read before pushing so a null argument repeats the locale in force.
		Locale current = getLocale();
		stack.get().push(pLocale == null ? current : pLocale);
	}

	@Override
	public void setLocale(final Locale pLocale) {
		this.locale = pLocale;
	}
}
