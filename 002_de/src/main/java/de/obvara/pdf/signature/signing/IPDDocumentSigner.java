package de.obvara.pdf.signature.signing;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.ades.IAdESSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The common interface for all document signers.
 * 
 * The argument names below may be used to configure the signer. The
 * interpretation of these values may differ for different signer
 * implementations.
 * 
 */
public interface IPDDocumentSigner extends IAdESSigner {

	/**
	 * Argument keys; each implementation may interpret the values differently.
	 */
	public static final String ARG_APPEARANCECREATOR = "appearanceCreator";

	public static final String ARG_BUILDPROPERTIES = "buildProperties";

	public static final String ARG_ADDITIONALINFOSET = "additionalInfoSet";

	public static final String ARG_DIGESTER = "digester";

	/**
	 * Sign the document and save result in target stream.
	 * 
	 * The {@code document} must be opened with an appropriate security context.
	 * 
	 * @param document
	 * @param locator
	 * @param params
	 * @throws IOException
	 * @throws SecurityApplicationException
	 */
	public void sign(PDDocument document, ILocator locator,
			PDDocumentSignerParameters params) throws IOException,
			SecurityApplicationException;

}
