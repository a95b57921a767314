/*
 * Turns the contents of a PDF signature with the ETSI.CAdES.detached subfilter into a
 * PKCS7SignatureContainer by parsing the bytes as CMS. Empty contents give null. Bytes the parser
 * rejects with IllegalArgumentException lead to an IOException.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryETSICAdESDetached implements
		ISignatureContainerFactory {

	/**
	 * The name of the signature encoding (used in PDF /SubFilter ) of a signature
	 * created with this filter.
	 */
	public static final COSName CN_ETSI_CADES_DETACHED = COSName
			.constant("ETSI.CAdES.detached");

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
		return new PKCS7SignatureContainer(cms);
	}

	@Override
	public COSName getEncoding() {
		return CN_ETSI_CADES_DETACHED;
	}

	@Override
	public COSName getName() {
		// No name is reported; the factory identifies itself only through getEncoding.
		return null;
	}

}
