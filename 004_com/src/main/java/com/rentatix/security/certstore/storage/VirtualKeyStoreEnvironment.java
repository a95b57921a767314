/*
 * Holds the process-wide active IVirtualKeyStoreEnvironment; get throws IllegalStateException
 * until set has stored a non-null environment.
 */
package com.rentatix.security.certstore.storage;

public class VirtualKeyStoreEnvironment {
	private static IVirtualKeyStoreEnvironment ACTIVE;

	public static IVirtualKeyStoreEnvironment get() {
		if (ACTIVE == null) {
			throw new IllegalStateException(
					"virtual key store environment not initialized");
		}
		return ACTIVE;
	}

	/**
	 * Passing null returns to the uninitialized state.
	 */
	public static void set(IVirtualKeyStoreEnvironment environment) {
		ACTIVE = environment;
	}
}
