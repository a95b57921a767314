package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.locator.ILocator;

/**
 * Signs a PDF document: creates the signature in the document, saves it to a locator and
 * yields the signature container of the signed document.
 */
public interface IPDDocumentSigner extends ISignatureContainerBuilder {

	/**
	 * These string values are the keys themselves. Code that passes the literal text instead of
	 * the constant relies on them staying unchanged.
	 */
	public static final String ARG_APPEARANCECREATOR = "appearanceCreator";

	public static final String ARG_BUILDPROPERTIES = "buildProperties";

	public static final String ARG_ADDITIONALINFOSET = "additionalInfoSet";

	public static final String ARG_DIGESTER = "digester";

	/**
	 * Sign pdDocument and save it to locator (its own locator if null).
	 * 
	 * @return The conversation yielding the signature container of the signed document; failures
	 *         are reported through the conversation.
	 */
	public IConversation<PDFSignatureContainer> sign(PDDocument pdDocument,
			ILocator locator, PDDocumentSignerParameters parameters);

}
