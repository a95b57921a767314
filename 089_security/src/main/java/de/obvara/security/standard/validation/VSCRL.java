/*
 * CRL validation state: a VSRevocation typed to IVSCRLRequest, created without a validation target
 * by both constructors.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IValidationTarget;

public class VSCRL extends VSRevocation<IVSCRLRequest> implements IVSCRL {

	public VSCRL() {
		super((IValidationTarget) null);
	}

	public VSCRL(int validity) {
		super(null, validity);
	}

}
