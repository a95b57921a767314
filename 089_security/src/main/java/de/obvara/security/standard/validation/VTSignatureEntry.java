/*
 * Wraps a signature entry as a validation target; unlike VTSignatureContainer, getImpl returns the
 * wrapped entry itself, the same object getSignatureEntry returns.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IValidationTarget;

/**
 * Checking the validation of a {@link ISignatureEntry} in a signature container
 * 
 */
public class VTSignatureEntry implements IValidationTarget {

	private final ISignatureEntry signatureEntry;

	public VTSignatureEntry(ISignatureEntry signatureEntry) {
		super();
		this.signatureEntry = signatureEntry;
	}

	@Override
	public Object getImpl() {
		return signatureEntry;
	}

	public ISignatureEntry getSignatureEntry() {
		return signatureEntry;
	}

}
