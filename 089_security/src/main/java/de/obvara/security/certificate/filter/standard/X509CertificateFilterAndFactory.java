/*
 * Builds a new X509CertificateFilterAnd for each request, handing this factory to it and ignoring
 * the arguments.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.functor.IArgs;

public class X509CertificateFilterAndFactory extends
		X509CertificateFilterPredicateFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new X509CertificateFilterAnd(this);
	}

}
