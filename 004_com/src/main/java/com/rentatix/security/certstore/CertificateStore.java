/*
 * Holds a single, process-wide active certificate store, set and read statically.
 */
package com.rentatix.security.certstore;

public class CertificateStore {

	private static ICertificateStore ACTIVE; 
	
	public static ICertificateStore get() {
		return ACTIVE;
	}
	
	public static void set( ICertificateStore store ) {
		ACTIVE = store;
	}
	
}
