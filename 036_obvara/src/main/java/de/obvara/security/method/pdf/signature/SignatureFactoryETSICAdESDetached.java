/*
 * Turns the contents of an ETSI.CAdES.detached PDF signature into a CMSSignatureContainer by
 * parsing them as CMS.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public class SignatureFactoryETSICAdESDetached implements
		ISignatureContainerFactory {

	final static public COSName CN_ETSI_CADES_DETACHED = COSName
			.constant("ETSI.CAdES.detached");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException {
		byte[] pkcs7Bytes = pdSignature.getContentBytes();
		// Empty contents yield null instead of a container, so callers must check for it.
		if (pkcs7Bytes.length == 0) {
			return null;
		}
		CMS cms;
		try {
			cms = ASN1BasedTools.create(CMS.FACTORY, pkcs7Bytes);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot parse CMS");
		}
		return new CMSSignatureContainer(cms);
	}

	@Override
	public COSName getEncoding() {
		return CN_ETSI_CADES_DETACHED;
	}

	@Override
	public COSName getName() {
		// Returns null; only getEncoding identifies the SubFilter value.
		return null;
	}

}
