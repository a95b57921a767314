package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * The {@link de.obvara.security.extension.IX509ExtensionHandler} for the ISIS-MTT extension ICCSN
 * (1.3.36.8.3.11), the serial number of the smart card holding the key.
 */
public class ICCSNHandler extends CommonX509ExtensionHandler {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	public static final String OID = ISISMTTObjectIdentifiers.id_isismtt_at_iCCSN.getId();

	/**
	 * @return The card serial number of <code>extensions</code> as a hex string, null if the
	 *         extension is absent.
	 * @throws IOException
	 *             if the extension can't be decoded.
	 */
	public static String getICCSN(X509Extension extensions) throws IOException {
		// An absent extension yields null, which getStringValue turns into an empty string.
		ASN1Primitive value = CertificateTools.getExtensionValue(extensions, OID);
		if (value == null) {
			return null;
		}
		// Any other ASN.1 type is rejected rather than shown in some other form.
		if (!(value instanceof ASN1OctetString)) {
			throw new IOException("ICCSN is no octet string");
		}
		// Each octet gives two hex digits, so an 8-byte serial number yields 16 characters.
		return HexTools.bytesToHexString(((ASN1OctetString) value).getOctets());
	}

	@Override
	public String getLabel() {
		return Msg.getString("ICCSNHandler.Label"); //$NON-NLS-1$
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		String iccsn = getICCSN(object);
		// The display value is never null; decoding errors still propagate as IOException.
		return iccsn == null ? "" : iccsn;
	}

}
