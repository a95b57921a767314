package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Extension;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The {@link IX509ExtensionHandler} for the OID 2.5.29.35
 * (id-ce-authorityKeyIdentifier)
 * 
 */
public class AuthorityKeyIdentifierHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityKeyIdentifierHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.35"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(object,
				getOID());
		AuthorityKeyIdentifier id = AuthorityKeyIdentifier.getInstance(value);
		if (id == null) {
			return null;
		}
		GeneralNames issuer = id.getAuthorityCertIssuer();
		BigInteger serial = id.getAuthorityCertSerialNumber();
		byte[] keyId = id.getKeyIdentifier();
		StringBuilder sb = new StringBuilder();
		// Each principal parsed from the issuer names gets its own line; if parsing yields null,
		// no issuer line is written.
		if (issuer != null) {
			X500Principal[] p = CertificateTools.parsePrincipals(issuer);
			if (p != null) {
				for (int i = 0; i < p.length; i++) {
					X500Principal principal = p[i];
					sb.append("AuthorityCertIssuer: ") //$NON-NLS-1$
							.append(principal.toString()).append(StringTools.LS);
				}
			}
		}
		// The serial prints in decimal through BigInteger.toString, so a serial of 0x1F shows as
		// 31.
		if (serial != null) {
			sb.append("AuthorityCertSerialNumber: ") //$NON-NLS-1$
					.append(serial.toString()).append(StringTools.LS);
		}
		// The key identifier is printed as '#' plus hex, the same marker the generic handler uses
		// for raw octets.
		if (keyId != null) {
			sb.append("KeyIdentifier: #") //$NON-NLS-1$
					.append(HexTools.bytesToHexString(keyId))
					.append(StringTools.LS);
		}
		// If none of the three parts is present, the result is an empty string, not null.
		return sb.toString();
	}
}
