package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;

/**
 * Encodes a signature into a PDF signature dictionary: it prepares the dictionary (filter, sub
 * filter, reserved /Contents and /ByteRange) before the document is saved and produces the
 * signature data once the saved byte range is known.
 */
public interface IPDDocumentSignatureEncoder {

	/**
	 * The conversation yielding the signature data; it completes when the signature value has been
	 * written into the saved document.
	 */
	public IConversation<ISignatureData> getConversation();

	/**
	 * Prepare the document and the signature dictionary for the encoding.
	 */
	public void initialize(PDDocument pdDocument, PDSignature pdSignature);

}
