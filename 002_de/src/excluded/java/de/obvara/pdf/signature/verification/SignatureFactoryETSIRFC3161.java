/*
 * Parses the contents of a PDF signature with the ETSI.RFC3161 subfilter as CMS, wraps the result
 * as a TimestampToken, and returns it inside a TimestampTokenContainer, so a document timestamp is
 * handled as a signature container. Empty contents yield null. Parse failures signalled by
 * IllegalArgumentException are rethrown as IOException.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.method.pkcs7.timestamp.TimestampTokenContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryETSIRFC3161 implements ISignatureContainerFactory {

	/**
	 * The name of the signature encoding (used in PDF /SubFilter ) of a signature
	 * created with this filter.
	 */
	public static final COSName CN_ETSI_RFC3161 = COSName.constant("ETSI.RFC3161");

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
		// Unlike the CAdES and PKCS#7 factories, this one turns the parsed CMS into a timestamp
		// token rather than a PKCS7SignatureContainer.
		return new TimestampTokenContainer(new TimestampToken(cms));
	}

	@Override
	public COSName getEncoding() {
		return CN_ETSI_RFC3161;
	}

	@Override
	public COSName getName() {
		return null;
	}
}
