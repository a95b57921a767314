/*
 * Base for factories of binary filter predicates; it reports IX509CertificateFilter as the result
 * type of the instances its subclasses create.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.CommonInstantiatingFactory;

abstract public class X509CertificateFilterPredicateFactory extends
		CommonInstantiatingFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Class getResultType() {
		return IX509CertificateFilter.class;
	}
}
