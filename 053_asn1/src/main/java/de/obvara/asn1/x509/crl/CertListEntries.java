/*
 * Presents a value holder's children as a list of CRL entries. addEntry appends a child, getEntry
 * wraps the child at a position through CertListEntry.FACTORY, and getEntries repeats this for
 * positions 0 to size()-1.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

public class CertListEntries extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertListEntries> {
	}

	static public final CertListEntries.Factory FACTORY = new CertListEntries.Factory();

	public void addEntry(CertListEntry entry) {
		getValueHolder().addChild(entry);
	}

	public List<CertListEntry> getEntries() {
		// Presized to the child count; the list is a separate ArrayList, so adding to or removing
		// from it leaves the holder's children unchanged.
		List<CertListEntry> result = new ArrayList<CertListEntry>(size());
		for (int i = 0; i < size(); i++) {
			result.add(getEntry(i));
		}
		return result;
	}

	public CertListEntry getEntry(int index) {
		return CertListEntry.FACTORY.create(getValueHolder().getChild(index));
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}

}
