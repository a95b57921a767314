package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;

/**
 * Stores the signature value into the signature dictionary: it installs the proxies for
 * /Contents and /ByteRange that are filled while the document is written.
 */
public interface IStoreSignatureField {

	/**
	 * Must run before the document is written, because the proxies are only filled while writing.
	 */
	public void initialize(PDSignature pdSignature);

}
