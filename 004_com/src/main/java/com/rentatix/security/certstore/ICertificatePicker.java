package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A dialog that lets the user choose a single public key certificate.
 */
public interface ICertificatePicker {

	/**
	 * Get the selected certificate or <code>null</code> if none is selected.
	 * 
	 * @return The selected certificate or <code>null</code> if none is
	 *         selected.
	 */
	public IX509PublicKeyCertificate getCertificate();

	/**
	 * Open the dialog.
	 * 
	 * @return The return code of the dialog.
	 */
	public int open();
}
