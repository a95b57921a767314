/*
 * Keeps a signature's raw contents, unparsed, in an UnknownSignatureContainer. The factory reports
 * neither an encoding nor a name.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.UnknownSignatureContainer;

public class SignatureFactoryUnknown implements ISignatureContainerFactory {

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature signature) {
		byte[] bytes = signature.getContentBytes();
		// Empty contents give null rather than an empty container. No parsing happens, so this
		// method declares no IOException.
		if (bytes.length == 0) {
			return null;
		}
		return new UnknownSignatureContainer(bytes, true);
	}

	@Override
	public COSName getEncoding() {
		return null;
	}

	@Override
	public COSName getName() {
		return null;
	}

}
