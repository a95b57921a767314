package com.rentatix.security.app.validation.details.common;

import de.obvara.security.validation.IVSCRLRequest;

import org.eclipse.swt.widgets.Composite;

/**
 * Control to display the UI for a {@link IVSCRLRequest}
 * 
 * 
 */
public class CRLQueryControl extends RevocationQueryControl {

	/**
	 * Adds nothing to RevocationQueryControl; the CRL request type is fixed in the signature.
	 */
	public CRLQueryControl(Composite parent, IVSCRLRequest request) {
		super(parent, request);
	}
	
}
