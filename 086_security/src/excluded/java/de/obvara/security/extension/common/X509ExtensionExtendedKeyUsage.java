/*
 * Models the Extended Key Usage certificate extension as a list of purpose OID strings. create
 * reads one ASN.1 object from DER bytes, takes each key purpose id as its dotted string and passes
 * the list to the copying constructor. getValue goes the other way: it walks a copy of the list,
 * wraps each string as a key purpose id and DER-encodes the resulting sequence.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * A class representing the Extended Key Usage extension
 * 
 */
public class X509ExtensionExtendedKeyUsage extends CommonX509Extension {

	public static X509ExtensionExtendedKeyUsage create(byte[] value)
			throws IOException {
		ASN1InputStream inputStream = new ASN1InputStream(value);
		ExtendedKeyUsage extendedKeyUsage = ExtendedKeyUsage
				.getInstance(inputStream.readObject());
		List<String> keys = new ArrayList<String>();
		for (KeyPurposeId keyPurposeId : extendedKeyUsage.getUsages()) {
			keys.add(keyPurposeId.getId());
		}
		return new X509ExtensionExtendedKeyUsage(keys);
	}

	public static final String OID = "2.5.29.37"; //$NON-NLS-1$

	private List<String> usage = new ArrayList<String>();

	public X509ExtensionExtendedKeyUsage() {
		super();
	}

	public X509ExtensionExtendedKeyUsage(List<String> usage) {
		super();
		this.usage.addAll(usage);
	}

	public void addUsage(String usage) {
		this.usage.add(usage);
	}

	@Override
	public String getOid() {
		return OID;
	}

	/**
	 * @return Returns the usage.
	 */
	public List<String> getUsage() {
		// Returns a copy, so callers cannot change the stored list through it.
		return new ArrayList<String>(usage);
	}

	@Override
	public byte[] getValue() throws IOException {
		Vector<KeyPurposeId> v = new Vector<KeyPurposeId>();
		for (String entry : getUsage()) {
			v.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(entry)));
		}
		return new ExtendedKeyUsage(v).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * @param usage
	 *            The usage to set.
	 */
	public void setUsage(List<String> usage) {
		// Unlike the list constructor, which copies, this keeps the given list itself, so later
		// changes to that list are seen here.
		this.usage = usage;
	}

}
