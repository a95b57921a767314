/*
 * Reads a profession info sequence whose optional elements are found by type or tag. These are a
 * tagged naming authority at tag 0, an untagged sequence of profession items, an optional sequence
 * of profession OIDs, a printable registration number and an octet string of additional info. The
 * OIDs are the only element found by fixed position, and that position moves by one when the
 * naming authority is present.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;

/**
 * Adapter for a ProfessionInfo structure.
 */
public class ProfessionInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ProfessionInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public byte[] getAdditionalProfessionInfo() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(0,
				DEROctetString.class);
		if (object != null) {
			return object.toDEROctetString().getOctets();
		}
		return null;
	}

	/**
	 * Items come first, then OIDs, and a null array is skipped, so two items and one OID give
	 * three entries.
	 */
	public String[] getAllProfessionItems() {
		String[] items = getProfessionItems();
		String[] oids = getProfessionOIDs();
		List result = new ArrayList();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				String string = items[i];
				result.add(string);
			}
		}
		if (oids != null) {
			for (int i = 0; i < oids.length; i++) {
				String string = oids[i];
				result.add(string);
			}
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public NamingAuthority getNamingAuthority() {
		ASN1ValueHolder object = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		return NamingAuthority.FACTORY.create(object);
	}

	/**
	 * Each child of the first untagged element is decoded as a DirectoryString, in order.
	 */
	public String[] getProfessionItems() {
		ASN1ValueHolder seq = getValueHolder().getNextNotTagged(0);
		String[] items = new String[seq.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = DirectoryString.FACTORY.create(seq.getChild(i))
					.getString();
		}
		return items;
	}

	public String[] getProfessionOIDs() {
		// With a naming authority the order is authority, items, OIDs, so the OIDs sit at index 2;
		// otherwise they sit at index 1. Any non-sequence at that position gives null.
		int index = isNamingAuthorityPresent() ? 2 : 1;
		ASN1ValueHolder object = getValueHolder().getChild(index);
		if ((object != null) && object.isSequence()) {
			String[] items = new String[object.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = object.getChild(i).toDERObjectIdentifier().getId();
			}
			return items;
		}
		return null;
	}

	public String getRegistrationNumber() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(0,
				DERPrintableString.class);
		if (object != null) {
			return object.toASN1PrintableString().getString();
		}
		return null;
	}

	private boolean isNamingAuthorityPresent() {
		return getValueHolder().getNextTagged(0, 0) != null;
	}

}
