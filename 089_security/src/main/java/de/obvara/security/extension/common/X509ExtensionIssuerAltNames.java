/*
 * Holds the issuer alternative names as a list of general names, decoded from or encoded into a
 * GeneralNames sequence. The extension is marked non-critical.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class X509ExtensionIssuerAltNames extends CommonX509Extension {

	public static final String OID = "2.5.29.18";

	public static X509ExtensionIssuerAltNames create(byte[] encoded)
			throws IOException {
		GeneralNames names = GeneralNames.getInstance(ASN1Tools
				.create(encoded));
		return new X509ExtensionIssuerAltNames(new ArrayList<GeneralName>(
				Arrays.asList(names.getNames())));
	}

	/**
	 * The list is shared by reference: the list constructor stores its argument and getNames
	 * returns it, so addName and outside edits change what getValue encodes.
	 */
	private final List<GeneralName> names;

	public X509ExtensionIssuerAltNames() {
		this(new ArrayList<GeneralName>());
	}

	public X509ExtensionIssuerAltNames(List<GeneralName> names) {
		super();
		this.names = names;
		setCritical(false);
	}

	public void addName(int tag, String value) {
		// The tag decides how GeneralName parses the string value.
		getNames().add(new GeneralName(tag, value));
	}

	public List<GeneralName> getNames() {
		return names;
	}

	@Override
	public String getOid() {
		return OID;
	}

	@Override
	public byte[] getValue() throws IOException {
		GeneralNames names = new GeneralNames(getNames().toArray(
				new GeneralName[getNames().size()]));
		// getEncoded with no argument uses the object's default encoding, unlike the explicit
		// "DER" used by most other extensions here.
		return names.getEncoded();
	}

}
