package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.BasicConstraints;

/**
 * The {@link IX509ExtensionHandler} for the OID 2.5.29.19
 * (id-ce-basicConstraints)
 * <p>
 * 
 */
public class BasicConstraintsHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("BasicConstraintsHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.19"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(object,
				getOID());
		// A null result from getInstance makes the handler return null rather than text.
		BasicConstraints bc = BasicConstraints.getInstance(value);
		if (bc == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("CA: ") //$NON-NLS-1$
				.append(bc.isCA()).append(StringTools.LS);
		// A constraint of 0 still prints, giving 'Path length: 0'; without a constraint, only the
		// CA line appears.
		if (bc.getPathLenConstraint() != null) {
			sb.append("Path length: ") //$NON-NLS-1$
					.append(bc.getPathLenConstraint().toString())
					.append(StringTools.LS);
		}
		return sb.toString();
	}

}
