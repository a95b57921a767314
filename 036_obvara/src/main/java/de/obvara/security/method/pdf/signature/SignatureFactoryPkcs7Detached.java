/*
 * Parses the contents of an adbe.pkcs7.detached signature as CMS and wraps the result in a
 * CMSSignatureContainer.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryPkcs7Detached implements
		ISignatureContainerFactory {

	final static public COSName CN_ADOBE_PKCS7_DETACHED = COSName
			.constant("adbe.pkcs7.detached");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException {
		byte[] pkcs7Bytes = pdSignature.getContentBytes();
		// Empty contents return null rather than throwing.
		if (pkcs7Bytes.length == 0) {
			return null;
		}
		CMS cms = null;
		try {
			cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot parse CMS");
		}
		// A null parse result is treated like a parse failure, so the returned container never
		// wraps null.
		if (cms == null) {
			throw new IOException("Cannot parse CMS");
		}
		return new CMSSignatureContainer(cms);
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
