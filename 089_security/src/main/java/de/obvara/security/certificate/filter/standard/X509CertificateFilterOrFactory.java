/*
 * Creates an X509CertificateFilterOr bound to this factory, with both operands still unset.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.functor.IArgs;

public class X509CertificateFilterOrFactory extends
		X509CertificateFilterPredicateFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new X509CertificateFilterOr(this);
	}

}
