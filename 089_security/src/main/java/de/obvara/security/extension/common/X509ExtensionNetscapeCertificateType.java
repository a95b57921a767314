/*
 * Keeps a Netscape certificate type as an int bit mask and converts it to and from the extension
 * value through NetscapeCertificateType, which create reads as a DER bit string. addType ORs bits
 * into the mask and isType tests them. Criticality is left to the base class.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;

import org.bouncycastle.asn1.DERBitString;

public class X509ExtensionNetscapeCertificateType extends CommonX509Extension {

	public static final String OID = "2.16.840.1.113730.1.1";

	public static X509ExtensionNetscapeCertificateType create(byte[] encoded)
			throws IOException {
		DERBitString nct = NetscapeCertificateType.getInstance(ASN1Tools
				.create(encoded));
		return new X509ExtensionNetscapeCertificateType(nct.intValue());
	}

	private int type = 0;

	public X509ExtensionNetscapeCertificateType() {
		super();
	}

	public X509ExtensionNetscapeCertificateType(int type) {
		super();
		setType(type);
	}

	public void addType(int type) {
		setType(getType() | type);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public int getType() {
		return type;
	}

	@Override
	public byte[] getValue() throws IOException {
		return new NetscapeCertificateType(getType()).getEncoded("DER");
	}

	public boolean isType(int type) {
		// True if any given bit is set, not all of them; a zero argument always gives false.
		return (getType() & type) != 0;
	}

	public void setType(int type) {
		this.type = type;
	}

}
