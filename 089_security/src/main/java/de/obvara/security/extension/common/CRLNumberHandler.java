package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The {@link IX509ExtensionHandler} for the OID 2.5.29.20
 * (id-ce-cRLNumber)
 * <p>
 * 
 */
public class CRLNumberHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLNumberHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return "2.5.29.20"; //$NON-NLS-1$
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(object,
				getOID());
		ASN1Integer derValue = ASN1Integer.getInstance(value);
		if (derValue == null) {
			return null;
		}
		// getPositiveValue reads the integer's bytes as unsigned, so a one-byte encoding 0xFF
		// prints 255 instead of -1.
		return derValue.getPositiveValue().toString();
	}

}
