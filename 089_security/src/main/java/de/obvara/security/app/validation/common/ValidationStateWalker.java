/*
 * Walks a validation state tree depth first, from signature containers down to certificates and
 * their revocation results. The generic visit dispatches on the runtime type to a typed overload,
 * and each overload descends into its children, skipping null children. Subclasses override
 * overloads to collect information and call the inherited method to keep descending.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

/**
 * A walker over the complete tree structure of a single full validation state
 * object.
 * <p>
 * This may be useful for some use cases where certain information must be
 * extracted from all levels.
 * <p>
 * In most cases it maybe more feasible to just use the direct methods of the
 * validationstate object.
 * 
 */
public abstract class ValidationStateWalker {

	protected ValidationStateWalker() {
		super();
	}

	/**
	 * OCSP state is visited before CRL state; each only when present.
	 */
	protected void basicVisit(IVSCertificate state) {
		if (state.getOCSPState() != null) {
			visit(state.getOCSPState());
		}
		if (state.getCRLState() != null) {
			visit(state.getCRLState());
		}
	}

	/**
	 * The first matching interface wins, so a state implementing several is handled only by the
	 * earliest branch; states matching none are silently ignored.
	 */
	public void visit(IValidationState state) {
		if (state instanceof IVSSignatureContainer) {
			visit((IVSSignatureContainer) state);
		} else if (state instanceof IVSSignatureEntry) {
			visit((IVSSignatureEntry) state);
		} else if (state instanceof IVSTimestampEntry) {
			visit((IVSTimestampEntry) state);
		} else if (state instanceof IVSTimestamp) {
			visit((IVSTimestamp) state);
		} else if (state instanceof IVSCertificate) {
			visit((IVSCertificate) state);
		} else if (state instanceof IVSCertificatePath) {
			visit((IVSCertificatePath) state);
		} else if (state instanceof IVSCRL) {
			visit((IVSCRL) state);
		} else if (state instanceof IVSCRLRequest) {
			visit((IVSCRLRequest) state);
		} else if (state instanceof IVSOCSP) {
			visit((IVSOCSP) state);
		} else if (state instanceof IVSOCSPRequest) {
			visit((IVSOCSPRequest) state);
		}
	}

	/**
	 * When a path state exists, the certificate's own OCSP and CRL states are not visited here;
	 * traversal continues with every certificate of the path, and only certificate states without
	 * a path state reach basicVisit.
	 */
	public void visit(IVSCertificate state) {
		if (state.getCertificatePathState() == null) {
			// we have to cut, otherwise we have a stack overflow here
			basicVisit(state);
		} else {
			visit(state.getCertificatePathState());
		}
	}

	public void visit(IVSCertificatePath state) {
		for (IVSCertificate certificateState : state.getCertificateStates()) {
			visit(certificateState);
		}
	}

	public void visit(IVSCRL state) {
		for (IVSRevocationRequest requestState : state.getRequestStates()) {
			visit(requestState);
		}
	}

	public void visit(IVSCRLRequest state) {
		if (state.getCertificateState() != null) {
			visit(state.getCertificateState());
		}
	}

	public void visit(IVSOCSP state) {
		for (IVSRevocationRequest requestState : state.getRequestStates()) {
			visit(requestState);
		}
	}

	public void visit(IVSOCSPRequest state) {
		if (state.getCertificateState() != null) {
			visit(state.getCertificateState());
		}
	}

	public void visit(IVSSignatureContainer state) {
		for (IVSSignatureContainerEntry entryState : state.getEntryStates()) {
			visit(entryState);
		}
	}

	/**
	 * Order: the signer certificate, then attribute certificates, then timestamps; the two
	 * collections must not be null.
	 */
	public void visit(IVSSignatureEntry state) {
		if (state.getCertificateState() != null) {
			visit(state.getCertificateState());
		}
		for (IVSCertificate certificateState : state.getAttributeCertificateStates()) {
			visit(certificateState);
		}
		for (IVSTimestamp timestampState : state.getTimestampStates()) {
			visit(timestampState);
		}
	}

	/**
	 * Descends into the timestamp's own signature state, so its signer certificate and nested
	 * timestamps are walked as well.
	 */
	public void visit(IVSTimestamp state) {
		if (state.getSignatureState() != null) {
			visit(state.getSignatureState());
		}
	}

	public void visit(IVSTimestampEntry state) {
		if (state.getTimestampState() != null) {
			visit(state.getTimestampState());
		}
	}

}
