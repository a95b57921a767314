/*
 * A generic attribute exposing a number of raw byte values, given by size, that are read one at a
 * time by index.
 */
package de.obvara.security.signature.attribute;

public interface IOtherAttribute extends IAttribute {

	public byte[] getValue(int index);

	public int size();

}
