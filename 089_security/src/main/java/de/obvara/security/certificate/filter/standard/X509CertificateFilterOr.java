package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.IFactory;

/**
 * An OR of two certificate {@link IX509CertificateFilter}. The certificate is
 * accepted if either operand accepts it. Note that null filters are just
 * ignored.
 * 
 */
public class X509CertificateFilterOr extends X509CertificateFilterPredicate {
	/**
	 * Restore an instance of an {@link X509CertificateFilterOr} from a
	 * previously serialized element.
	 * 
	 * @see de.obvara.tools.infoset.IElementSerializable#serialize(de.obvara.tools.infoset.IElement)
	 * 
	 * 
	 * @param factory
	 */
	public X509CertificateFilterOr(IFactory factory) {
		super(factory);
	}

	/**
	 * Build a chained filter from both selectors.
	 * 
	 * @param op1
	 *            A non <code>null</code> operand of type
	 *            {@link IX509CertificateFilter}
	 * @param op2
	 *            A non <code>null</code> operand of type
	 *            {@link IX509CertificateFilter}
	 */
	public X509CertificateFilterOr(IX509CertificateFilter op1,
			IX509CertificateFilter op2) {
		super(op1, op2);
	}

	/**
	 * The chain is accepted when either of its elements is accepted.
	 * 
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// A null operand counts as not accepting, so with both operands null every certificate is
		// rejected.
		if (getOp1() != null && getOp1().accept(certificate)) {
			return true;
		}
		if (getOp2() != null && getOp2().accept(certificate)) {
			return true;
		}
		return false;
	}
}
