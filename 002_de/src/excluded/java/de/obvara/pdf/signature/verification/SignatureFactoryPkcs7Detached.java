/*
 * Parses adbe.pkcs7.detached signature contents as CMS and returns them as a
 * PKCS7SignatureContainer. Empty contents yield null. A parse that is rejected with
 * IllegalArgumentException, or one that returns null, ends in an IOException with the same
 * message.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryPkcs7Detached implements ISignatureContainerFactory {

	/**
	 * The name of the signature encoding (used in PDF /SubFilter ) of a signature
	 * created with this filter.
	 */
	public static final COSName CN_ADOBE_PKCS7_DETACHED = COSName
			.constant("adbe.pkcs7.detached");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature signature)
			throws IOException {
		byte[] bytes = signature.getContentBytes();
		if (bytes.length == 0) {
			return null;
		}
		CMS cms;
		try {
			cms = ASN1BasedTools.create(CMS.FACTORY, bytes);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot parse CMS");
		}
		// Among the factories here that parse CMS, only this one checks for a null result before
		// building the container.
		if (cms == null) {
			throw new IOException("Cannot parse CMS");
		}
		return new PKCS7SignatureContainer(cms);
	}

	@Override
	public COSName getEncoding() {
		return CN_ADOBE_PKCS7_DETACHED;
	}

	@Override
	public COSName getName() {
		return null;
	}

}
