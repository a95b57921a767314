package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.IOtherAttribute;

/**
 * An attribute of a type not known to the decoders: its OID and the encoded bytes of each value.
 */
public class OtherAttribute implements IOtherAttribute {

	private final String oid;

	private final byte[][] values;

	public OtherAttribute(String oid, byte[][] values) {
		super();
		this.oid = oid;
		this.values = values;
	}

	@Override
	public String getOID() {
		return oid;
	}

	/**
	 * index must be between 0 and size() - 1; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public byte[] getValue(int index) {
		return values[index];
	}

	@Override
	public int size() {
		return values.length;
	}

}
