/*
 * Parses an adbe.pkcs7.sha1 signature's contents as CMS and wraps them in a
 * Pkcs7Sha1SignatureContainer, whose entries report SHA-1 as their hash algorithm.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * A factory class for the "adbe.pkcs7.sha1" SubFilter
 * 
 */
public class SignatureFactoryPkcs7Sha1 implements ISignatureContainerFactory {

	final static public COSName CN_ADOBE_PKCS7_SHA1 = COSName
			.constant("adbe.pkcs7.sha1");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException {
		byte[] pkcs7Bytes = pdSignature.getContentBytes();
		// Empty contents give null, not a container.
		if (pkcs7Bytes.length == 0) {
			return null;
		}
		CMS cms = null;
		try {
			cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot parse CMS");
		}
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
