/*
 * Parses adbe.pkcs7.sha1 signature contents as CMS and wraps them in a
 * Pkcs7Sha1SignatureContainer. Empty contents yield null, and an IllegalArgumentException from
 * parsing becomes an IOException.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryPkcs7Sha1 implements ISignatureContainerFactory {

	/**
	 * The name of the signature encoding (used in PDF /SubFilter ) of a signature
	 * created with this filter.
	 */
	public static final COSName CN_ADOBE_PKCS7_SHA1 = COSName
			.constant("adbe.pkcs7.sha1");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature signature) throws IOException {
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
		// Using the wrapper instead of a plain PKCS7SignatureContainer is what makes the entries
		// report SHA1 and supply the validator that compares the embedded hash with the document
		// digest.
		return new Pkcs7Sha1SignatureContainer(cms);
	}

	@Override
	public COSName getEncoding() {
		return CN_ADOBE_PKCS7_SHA1;
	}

	@Override
	public COSName getName() {
		return null;
	}

}
