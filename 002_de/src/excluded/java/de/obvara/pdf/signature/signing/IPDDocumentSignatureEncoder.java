package de.obvara.pdf.signature.signing;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;

/**
 * An encoder encodes the semantic values of a signature into the
 * {@link PDSignature} object. Actually it creates the encoded signature
 * content.
 * 
 */
public interface IPDDocumentSignatureEncoder {

	/**
	 * Initialize the encoder. Set all fields in the pdSignature necessary.
	 * 
	 * @param pdSignature
	 * 
	 */
	public void initialize(PDSignature pdSignature, PDDocument pdDocument);

}
