/*
 * Accepts a certificate only if both operands held by X509CertificateFilterPredicate accept it,
 * treating a missing operand as accepting anything.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.IFactory;

public class X509CertificateFilterAnd extends X509CertificateFilterPredicate {

	public X509CertificateFilterAnd(IFactory factory) {
		super(factory);
	}

	public X509CertificateFilterAnd(IX509CertificateFilter op1,
			IX509CertificateFilter op2) {
		super(op1, op2);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de
	 * .obvara.security.certificate.IX509Certificate)
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// op1 is checked first, and op2 is not consulted once op1 rejects. With both operands
		// null, every certificate passes.
		if (getOp1() != null && !getOp1().accept(certificate)) {
			return false;
		}
		if (getOp2() != null && !getOp2().accept(certificate)) {
			return false;
		}
		return true;
	}

}
