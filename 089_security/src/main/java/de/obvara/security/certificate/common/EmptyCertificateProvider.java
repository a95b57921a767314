/*
 * Stands in as a certificate provider that never holds any certificates, used through the single
 * shared INSTANCE.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.util.Collections;
import java.util.Iterator;

public class EmptyCertificateProvider implements ICertificateProvider {

	public static final EmptyCertificateProvider INSTANCE = new EmptyCertificateProvider();

	private EmptyCertificateProvider() {
		super();
	}

	public boolean containsCertificate(IX509Certificate certificate) {
		return false;
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		// Every lookup yields an empty iterator, whatever filter is passed, so callers can iterate
		// without checking for null.
		return Collections.emptyIterator();
	}

}
