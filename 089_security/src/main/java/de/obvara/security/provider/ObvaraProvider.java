package de.obvara.security.provider;

import java.security.Provider;

/**
 * A simple Security Service provider implementation for obvara fallback
 * services that are implemented with plain java.
 * 
 * Install the provider so it can be found by the java API to create new
 * instances of these services.
 * 
 * Implementations: KeyStore (MultiFile, PKCS#7, X509, PEM), CertStore (LDAP)
 */
public final class ObvaraProvider extends Provider {
	public static final String NAME = "obvara";

	public static final double VERSION = 1.0;

	public static final String INFO = "obvara provider";

	private static final long serialVersionUID = 1L;

	public ObvaraProvider() {
		super(NAME, VERSION, INFO);

		// The entries map JCA service types to implementation class names, so
		// KeyStore.getInstance("MultiFile") or CertStore.getInstance("LDAP") can find them. The
		// class names are resolved only when a service is requested.
		put("KeyStore.MultiFile",
				"de.obvara.security.keystore.multi.MultiFileKeyStore");
		// This attribute tells callers that the keystore runs in software rather than on a
		// hardware token.
		put("KeyStore.MultiFile ImplementedIn", "Software");

		put("CertStore.LDAP",
			"de.obvara.security.certstore.ldap.LDAPCertStoreSpi");

		put("KeyStore.PKCS#7",
				"de.obvara.security.keystore.pkcs7.PKCS7KeyStoreSpi");
		put("KeyStore.PKCS#7 ImplementedIn", "Software");

		put("KeyStore.X509",
			"de.obvara.security.certificate.provider.keystore.X509KeyStoreSpi");
		put("KeyStore.X509 ImplementedIn", "Software");

		put("KeyStore.PEM",
			"de.obvara.security.certificate.provider.keystore.PEMKeyStoreSpi");
		put("KeyStore.PEM ImplementedIn", "Software");
	}

}
