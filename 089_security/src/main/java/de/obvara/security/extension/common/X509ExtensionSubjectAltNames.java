/*
 * Holds the subject alternative names as a list of general names, decoded from or encoded into a
 * GeneralNames sequence in list order. getName and removeName select entries by tag number.
 * Criticality is left to the base class.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class X509ExtensionSubjectAltNames extends CommonX509Extension {

	public static final String OID = "2.5.29.17";

	public static X509ExtensionSubjectAltNames create(byte[] encoded)
			throws IOException {
		GeneralNames names = GeneralNames.getInstance(ASN1Tools
				.create(encoded));
		return new X509ExtensionSubjectAltNames(new ArrayList<GeneralName>(Arrays
				.asList(names.getNames())));
	}

	/**
	 * The list is shared by reference with the constructor's argument and with callers of
	 * getNames, so their edits change what getValue encodes.
	 */
	private final List<GeneralName> names;

	public X509ExtensionSubjectAltNames() {
		this(new ArrayList<GeneralName>());
	}

	public X509ExtensionSubjectAltNames(List<GeneralName> names) {
		super();
		this.names = names;
	}

	public void addName(int tag, String value) {
		getNames().add(new GeneralName(tag, value));
	}

	/**
	 * Returns the first name with that tag in list order, or null when none matches.
	 */
	public GeneralName getName(int tag) {
		for (GeneralName name : getNames()) {
			if (name.getTagNo() == tag) {
				return name;
			}
		}
		return null;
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
		// getEncoded with no argument uses the object's default encoding, not an explicit "DER".
		return names.getEncoded();
	}

	public void removeName(int tag) {
		// Iterating over a copy lets entries be removed from the live list without a
		// ConcurrentModificationException. remove(Object) deletes the first element equal to the
		// match, so equal duplicates are removed one per match.
		Iterator<GeneralName> i = new ArrayList<GeneralName>(getNames())
				.iterator();
		while (i.hasNext()) {
			GeneralName name = i.next();
			if (name.getTagNo() == tag) {
				names.remove(name);
			}
		}
	}

}
