/*
 * Factory that creates X509CertificateSelector instances bound to itself, so their serialized form
 * records this factory's id. The args are ignored, and the declared result type is the filter
 * interface.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for an {@link X509CertificateSelector}.
 * 
 */
public class X509CertificateSelectorFactory extends CommonInstantiatingFactory {

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new X509CertificateSelector(this);
	}

	public Class getResultType() {
		return IX509CertificateFilter.class;
	}
}
