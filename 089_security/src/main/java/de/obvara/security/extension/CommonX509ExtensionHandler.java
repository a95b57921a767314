package de.obvara.security.extension;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Common aspects of an {@link IX509ExtensionHandler}.
 * 
 */
public abstract class CommonX509ExtensionHandler implements
		IX509ExtensionHandler {

	/**
	 * 
	 */
	protected CommonX509ExtensionHandler() {
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		// getExtensionValue returns null when the extension is absent, and then the result is the
		// empty string rather than null.
		byte[] value = object.getExtensionValue(getOID());
		String text = "";
		if (value != null) {
			// value is wrapped in an asn1 octet string containing the value
			// We use a real oid string (with #), this instructs the
			// code to take the octets.
			// Some (no PQChecked) certificates contain double wrapped
			// octet strings, with a "fake" outer octet string. Seems to be an
			// implementation bug.
			// To be on the safe side, check for this and try to
			// de-guard ourselves.
			try {
				// If the bytes are not an octet string, the IOException is swallowed and the raw
				// bytes are hex encoded unchanged.
				value = ASN1Tools.getASN1OctetStringOctets(value);
			} catch (IOException io) {
				// not wrapped, keep the raw bytes
			}
			// The leading '#' marks the text as hex octets, e.g. bytes 0x01 0xFF give "#01ff"
			// given lower case hex output.
			text = "#" + HexTools.bytesToHexString(value);
		}
		return text;
	}
}
