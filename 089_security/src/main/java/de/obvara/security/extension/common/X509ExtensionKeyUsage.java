/*
 * Keeps key usage as an int bit mask built from the KeyUsage constants and converts it to and from
 * the extension's bit string. create takes the int value of the decoded bit string, and getValue
 * wraps the mask in KeyUsage for DER encoding. Every addUsage and isUsage method goes through
 * getUsage and setUsage, so overriding those changes them all. Both constructors mark the
 * extension critical.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;

public class X509ExtensionKeyUsage extends CommonX509Extension {

	public static final String OID = "2.5.29.15";

	public static X509ExtensionKeyUsage create(byte[] encoded)
			throws IOException {
		// intValue puts the first byte in the low eight bits, which matches the KeyUsage
		// constants. For example, a first byte 0x86 gives 134, which is digitalSignature (128) |
		// keyCertSign (4) | cRLSign (2).
		DERBitString ku = DERBitString.convert(ASN1BitString
				.getInstance(ASN1Tools.create(encoded)));
		return new X509ExtensionKeyUsage(ku.intValue());
	}

	/**
	 * Zero means no usage; decipherOnly lies in bit 15, above the first byte.
	 */
	private int usage = 0;

	public X509ExtensionKeyUsage() {
		super();
		setCritical(true);
	}

	public X509ExtensionKeyUsage(int usage) {
		super();
		setUsage(usage);
		setCritical(true);
	}

	public void addUsageCRLSign() {
		// OR only sets bits; clearing a usage needs setUsage.
		setUsage(getUsage() | KeyUsage.cRLSign);
	}

	public void addUsageDataEncipherment() {
		setUsage(getUsage() | KeyUsage.dataEncipherment);
	}

	public void addUsageDecipherOnly() {
		setUsage(getUsage() | KeyUsage.decipherOnly);
	}

	public void addUsageDigitalSignature() {
		setUsage(getUsage() | KeyUsage.digitalSignature);
	}

	public void addUsageEncipherOnly() {
		setUsage(getUsage() | KeyUsage.encipherOnly);
	}

	public void addUsageKeyAgreement() {
		setUsage(getUsage() | KeyUsage.keyAgreement);
	}

	public void addUsageKeyCertSign() {
		setUsage(getUsage() | KeyUsage.keyCertSign);
	}

	public void addUsageKeyEncipherment() {
		setUsage(getUsage() | KeyUsage.keyEncipherment);
	}

	public void addUsageNonRepudiation() {
		setUsage(getUsage() | KeyUsage.nonRepudiation);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public int getUsage() {
		return usage;
	}

	@Override
	public byte[] getValue() throws IOException {
		return new KeyUsage(usage).getEncoded("DER");
	}

	protected boolean isUsage(int usageBit) {
		// This is a non-zero test, so a mask of several bits counts as true when any one of them
		// is set.
		return (getUsage() & usageBit) != 0;
	}

	public boolean isUsageCRLSign() {
		return isUsage(KeyUsage.cRLSign);
	}

	public boolean isUsageDataEncipherment() {
		return isUsage(KeyUsage.dataEncipherment);
	}

	public boolean isUsageDecipherOnly() {
		return isUsage(KeyUsage.decipherOnly);
	}

	public boolean isUsageDigitalSignature() {
		return isUsage(KeyUsage.digitalSignature);
	}

	public boolean isUsageEncipherOnly() {
		return isUsage(KeyUsage.encipherOnly);
	}

	public boolean isUsageKeyAgreement() {
		return isUsage(KeyUsage.keyAgreement);
	}

	public boolean isUsageKeyCertSign() {
		return isUsage(KeyUsage.keyCertSign);
	}

	public boolean isUsageKeyEncipherment() {
		return isUsage(KeyUsage.keyEncipherment);
	}

	public boolean isUsageNonRepudiation() {
		return isUsage(KeyUsage.nonRepudiation);
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

}
