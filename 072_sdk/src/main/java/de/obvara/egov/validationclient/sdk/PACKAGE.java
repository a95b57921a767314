package de.obvara.egov.validationclient.sdk;

/**
 * Just a helper class to determine the current implementation version
 *
 */
class PACKAGE {

	public static final String ImplementationVersion;

	static {
		String implementationVersion = PACKAGE.class.getPackage().getImplementationVersion();
		// Without a manifest implementation version, as when run from unpacked classes, the
		// version falls back to "2".
		ImplementationVersion = implementationVersion == null ? "2" : implementationVersion;
	}

	private PACKAGE() {
	}
}
