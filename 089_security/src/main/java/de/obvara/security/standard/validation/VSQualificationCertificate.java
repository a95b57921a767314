/*
 * Qualification state for certificates that adds the qualified-certificate info to the printed
 * output after the inherited policy; both constructors start with a null validation target.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.tools.string.PrettyPrinter;

/**
 * The default implementation of {@link IVSQualificationCertificate}.
 * 
 */
public class VSQualificationCertificate extends VSQualification implements
		IVSQualificationCertificate {

	public VSQualificationCertificate() {
		super(null);
	}

	public VSQualificationCertificate(int status) {
		super(null, status);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("qcInfo", getQcInfo(), null);
	}

}
