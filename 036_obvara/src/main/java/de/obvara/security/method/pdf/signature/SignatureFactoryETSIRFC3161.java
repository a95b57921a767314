/*
 * Turns the contents of an ETSI.RFC3161 time-stamp signature into a TimestampTokenContainer
 * holding both the parsed CMS structure and the timestamp token read from it.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.method.cms.timestamp.TimestampTokenContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

/**
 * A factory class for the "ETSI.RFC3161" SubFilter
 * 
 */
public class SignatureFactoryETSIRFC3161 implements ISignatureContainerFactory {

	final static public COSName CN_ETSI_RFC3161 = COSName
			.constant("ETSI.RFC3161");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException {
		byte[] cmsBytes = pdSignature.getContentBytes();
		// Empty contents give null rather than an error.
		if (cmsBytes.length == 0) {
			return null;
		}
		CMS cms;
		try {
			cms = ASN1BasedTools.create(CMS.FACTORY, cmsBytes);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot parse CMS");
		}
		// The token is derived from the same CMS object, so the container carries two views of one
		// structure.
		ITimestampToken token = TimestampToken.create(cms);
		return new TimestampTokenContainer(cms, token);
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
