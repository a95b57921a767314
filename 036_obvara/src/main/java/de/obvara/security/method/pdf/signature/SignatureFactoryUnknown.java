/*
 * Wraps a signature's raw contents, unparsed, in an UnknownSignatureContainer, and declares
 * neither an encoding nor a name.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.UnknownSignatureContainer;

public class SignatureFactoryUnknown implements ISignatureContainerFactory {

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature) {
		byte[] pkcs7Bytes = pdSignature.getContentBytes();
		// Empty contents give null instead of an empty container.
		if (pkcs7Bytes.length == 0) {
			return null;
		}
		return new UnknownSignatureContainer(pkcs7Bytes, true);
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
