/*
 * Keeps extended key usages as dotted OID strings and converts them to and from the extension
 * value. create copies the id of each decoded key purpose into a list. getValue turns each string
 * back into an object identifier and DER-encodes the sequence in list order. Criticality is left
 * to the base class.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class X509ExtensionExtendedKeyUsage extends CommonX509Extension {

	public static final String OID = "2.5.29.37";

	public static X509ExtensionExtendedKeyUsage create(byte[] encoded)
			throws IOException {
		ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(ASN1Tools
				.create(encoded));
		List<String> usages = new ArrayList<String>();
		for (KeyPurposeId keyPurposeId : eku.getUsages()) {
			usages.add(keyPurposeId.getId());
		}
		return new X509ExtensionExtendedKeyUsage(usages);
	}

	/**
	 * The list constructor copies its argument and getUsage returns a copy, but setUsage stores
	 * the given list itself.
	 */
	private List<String> usage = new ArrayList<String>();

	public X509ExtensionExtendedKeyUsage() {
		super();
	}

	public X509ExtensionExtendedKeyUsage(List<String> usage) {
		super();
		this.usage.addAll(usage);
	}

	public void addUsage(String id) {
		usage.add(id);
	}

	@Override
	public String getOid() {
		return OID;
	}

	public List<String> getUsage() {
		return new ArrayList<String>(usage);
	}

	@Override
	public byte[] getValue() throws IOException {
		Vector<ASN1Encodable> usages = new Vector<>();
		for (String usageId : getUsage()) {
			// A string that is not a valid OID makes the ASN1ObjectIdentifier constructor throw an
			// IllegalArgumentException, which getValue does not catch.
			usages.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(
					usageId)));
		}
		return new ExtendedKeyUsage(usages).getEncoded("DER");
	}

	public void setUsage(List<String> usage) {
		this.usage = usage;
	}

}
