/*
 * Reads the hash values of a partial hash tree. A sequence holder gives one byte array per
 * element, and any other holder is read as a single octet string in a one-element array.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.model.ASN1Based;

public class PartialHashtree extends ASN1Based {

	public static final PartialHashtree.Factory FACTORY = new PartialHashtree.Factory();
	
	static public class Factory extends ASN1Based.Factory<PartialHashtree> {
	}

	public PartialHashtree() {
	}

	public byte[][] getHashValues() {
		if (getValueHolder().isSequence()) {
			byte[][] values = new byte[getValueHolder().size()][];
			for (int i = 0; i < values.length; i++) {
				values[i] = getValueHolder().getChild(i).toDEROctetString()
						.getOctets();
			}
			return values;
		}
		return new byte[][] { getValueHolder().toDEROctetString().getOctets()};
	}
}
