/*
 * Contract for objects that fill in a PDSignature when initialized.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.pdf.pd.PDSignature;

public interface IStoreSignatureField {

	public void initialize(PDSignature pdSignature);

}
