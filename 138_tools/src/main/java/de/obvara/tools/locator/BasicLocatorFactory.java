package de.obvara.tools.locator;

/**
 * A {@link SchemeBasedLocatorFactory} for files, class path resources and
 * URLs, independent of the application wide {@link LocatorFactory}.
 */
public class BasicLocatorFactory extends SchemeBasedLocatorFactory {

	/**
	 * One shared instance, created when the class is loaded.
	 */
	private static final BasicLocatorFactory ACTIVE = new BasicLocatorFactory();

	public static BasicLocatorFactory get() {
		return ACTIVE;
	}

	public BasicLocatorFactory() {
		super(new FileLocatorFactory());
		SchemeBasedLocatorFactory defaults = SchemeBasedLocatorFactory
				.createDefault();
		// Only these six schemes are copied from a newly created default factory, so other schemes
		// registered there are not available here.
		for (String scheme : new String[] { "file", //$NON-NLS-1$
				ClassLoaderResourceLocatorFactory.SCHEME, "http", "https", "jar", "ftp" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			registerLocatorFactory(scheme, defaults.lookupLocatorFactory(scheme));
		}
	}
}
