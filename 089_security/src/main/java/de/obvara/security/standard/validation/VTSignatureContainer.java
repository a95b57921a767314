/*
 * Wraps a signature container as a validation target, keeping the container and reporting from
 * getImpl whatever the container's own getImpl returns.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IValidationTarget;

/**
 * The validation target for one {@link ISignatureContainer}.
 * 
 */
public class VTSignatureContainer implements IValidationTarget {

	private final ISignatureContainer signatureContainer;

	public VTSignatureContainer(ISignatureContainer signatureContainer) {
		super();
		this.signatureContainer = signatureContainer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getImpl() {
		return signatureContainer.getImpl();
	}


	public ISignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

}
