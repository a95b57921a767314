package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;

/**
 * Changes a new signature dictionary before its byte range is reserved (for example to add
 * metadata), so that the change is covered by the signature.
 */
public interface ISignatureModifier {

	/**
	 * Edits must happen here; anything changed after the byte range is reserved lies outside the
	 * signed bytes.
	 */
	public void modify(IPDDocumentSigner pdDocumentSigner, PDSignature signature)
			throws SecurityApplicationException;

}
