package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Creates the signature container for the /Contents of a PDF signature, selected by the
 * signature's filter name or sub filter encoding.
 */
public interface ISignatureContainerFactory {

	/**
	 * @return The container or null if the signature has no contents.
	 */
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException;

	/**
	 * @return The sub filter (encoding) handled, or null.
	 */
	public COSName getEncoding();

	/**
	 * @return The filter name handled, or null.
	 */
	public COSName getName();

}
