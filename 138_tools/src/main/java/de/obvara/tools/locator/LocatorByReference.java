package de.obvara.tools.locator;

/**
 * A {@link DelegatingLocator} that always forwards to the current locator of
 * an {@link ILocatorSupport}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LocatorByReference extends DelegatingLocator {

	private final ILocatorSupport locatorSupport;

	public LocatorByReference(ILocatorSupport locatorSupport) {
		// There is no fixed delegate. The target comes from the support object on each call.
		super(null);
		this.locatorSupport = locatorSupport;
	}

	@Override
	public ILocator getLocator() {
		// Looked up on every call, so a locator later replaced in the support object is followed.
		return locatorSupport.getLocator();
	}

	public ILocatorSupport getLocatorSupport() {
		return locatorSupport;
	}
}
