/*
 * Keeps a list of implicit context-tagged octet strings inside an application-specific element
 * with tag 28, keyed by tag number. addDataObject appends an entry, and getDataObject scans the
 * entries in order and returns the octets of the first one with the given tag.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class DynamicAuthenticationData extends ASN1Based {

	static public class Factory extends
			ASN1Based.Factory<DynamicAuthenticationData> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 28;

	public DynamicAuthenticationData() {
		super();
	}

	public void addDataObject(int tagno, byte[] data) {
		// Appends without checking for an existing entry with the same tag, so duplicates can
		// build up, and getDataObject returns only the first.
		getValueHolder().getChild().addChild(
				new DERTaggedObject(false, tagno, new DEROctetString(data)));
	}

	public byte[] getDataObject(int tagno) {
		for (ASN1ValueHolder object : getValueHolder().getChild()) {
			// Each entry is cast to a tagged holder, so an entry of any other kind throws
			// ClassCastException.
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) object;
			if (tagged.getTagNo() == tagno) {
				// Forces implicit reading to match how addDataObject writes entries, then reads
				// the child as an octet string; if no tag matches, the loop ends and null is
				// returned.
				tagged.setExplicit(false);
				return tagged.getChild().toDEROctetString().getOctets();
			}
		}
		return null;
	}

}
