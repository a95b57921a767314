package de.obvara.tools.locator;

/**
 * A {@link DelegatingLocator} whose wrapped locator can be replaced. A
 * missing locator is created on first use by {@link #createLocator()}.
 * 
 * @param <T>
 *            The kind of resource behind the locator
 */
public class MutableDelegatingLocator<T> extends DelegatingLocator<T> {

	public MutableDelegatingLocator(ILocator<T> locator) {
		super(locator);
	}

	/**
	 * Create the wrapped locator when none is set; null by default.
	 * 
	 * @return The new wrapped locator
	 */
	protected ILocator<T> createLocator() {
		return null;
	}

	@Override
	public synchronized ILocator<T> getLocator() {
		ILocator<T> locator = super.getLocator();
		if (locator == null) {
			// If createLocator returns null, nothing is cached and it is called again on the next
			// access.
			locator = createLocator();
			super.setLocator(locator);
		}
		return locator;
	}

	@Override
	public synchronized void setLocator(ILocator<T> locator) {
		super.setLocator(locator);
	}
}
