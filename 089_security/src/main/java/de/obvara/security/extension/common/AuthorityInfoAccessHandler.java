/*
 * Renders the authority information access extension (1.3.6.1.5.5.7.1.1) as readable text, taking
 * the label from the message bundle. The extension value is parsed into an
 * AuthorityInformationAccess, and each access description becomes a small block of lines followed
 * by a blank line.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * The {@link IX509ExtensionHandler} for the OID 1.3.6.1.5.5.7.1.1
 * (id-pe-authorityInfoAccess)
 * 
 */
public class AuthorityInfoAccessHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityInfoAccessHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.1"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(object,
				getOID());
		AuthorityInformationAccess aia = null;
		// A BouncyCastle parse failure is rethrown as IOException, the only checked exception the
		// handler interface declares, so callers deal with malformed content in one way.
		try {
			aia = AuthorityInformationAccess.getInstance(value);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}

		if (aia == null) {
			return null;
		}
		AccessDescription[] ads = aia.getAccessDescriptions();
		// No descriptions yield an empty string, while a null parse result above yields null.
		if (ads == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ads.length; i++) {
			AccessDescription ad = ads[i];
			// Only OCSP and CA Issuers get a method line; any other method prints just the
			// location. Example: one OCSP entry gives 'Access method: OCSP', then 'Access
			// location: …', then a blank line.
			if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
				sb.append("Access method: ") //$NON-NLS-1$
						.append("OCSP") //$NON-NLS-1$
						.append(StringTools.LS);
			}
			if (ad.getAccessMethod().equals(AccessDescription.id_ad_caIssuers)) {
				sb.append("Access method: ") //$NON-NLS-1$
						.append("CA Issuers") //$NON-NLS-1$
						.append(StringTools.LS);
			}
			GeneralName location = ad.getAccessLocation();
			sb.append("Access location: ") //$NON-NLS-1$
					.append(CertificateTools.toString(location))
					.append(StringTools.LS);
			sb.append(StringTools.LS);
		}
		return sb.toString();
	}
}
