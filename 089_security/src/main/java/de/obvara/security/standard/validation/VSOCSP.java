package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;

import java.util.Collection;

/**
 * The default implementation of {@link IVSOCSP}.
 * 
 */
public class VSOCSP extends VSRevocation<IVSOCSPRequest> implements IVSOCSP {

	/**
	 * No validation target is attached; the revocation state is built up through addRequestState.
	 */
	public VSOCSP() {
		super(null);
	}

	public VSOCSP(int pStatus) {
		super(null, pStatus);
	}

	/**
	 * {@link IVSOCSP}s are recoverable only if they have at least one stored
	 * {@link IVSOCSPRequest}
	 */
	@Override
	protected boolean basicIsRecoverable() {
		// basicIsRecoverable is consulted for the OCSP-specific part; here it only asks whether
		// any request state was stored, so an empty list means nothing can be recovered from.
		Collection<IVSOCSPRequest> requestStates = getRequestStates();
		if (requestStates.isEmpty()) {
			return false;
		}
		return true;
	}

}
