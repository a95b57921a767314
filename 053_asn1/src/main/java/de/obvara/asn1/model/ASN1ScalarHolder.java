/*
 * Holds a leaf ASN.1 value with no children. Its size is 0, iteration yields nothing, and every
 * child accessor and mutator throws UnsupportedOperationException.
 */
package de.obvara.asn1.model;

import java.util.Collections;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1ScalarHolder extends ASN1ValueHolder {

	public ASN1ScalarHolder() {
	}

	protected ASN1ScalarHolder(ASN1Primitive encodable) {
		super(encodable);
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ASN1ValueHolder getChild() {
		// Collection holders return null for a missing child, but a scalar throws, so callers
		// should check isScalar first.
		throw new UnsupportedOperationException();
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void insertChild(int i, ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isScalar() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		// An empty iterator lets generic walks over holders pass leaves without special cases.
		return Collections.emptyIterator();
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return 0;
	}

}
