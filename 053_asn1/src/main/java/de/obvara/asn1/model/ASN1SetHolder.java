/*
 * Holds an ASN.1 SET as a collection holder. It can be built empty, around a single child, from a
 * list, or from a parsed set whose elements are handed on as an iterator. Encoding wraps the
 * children's primitives in a DERSet.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.EnumerationIterator;
import de.obvara.tools.collection.ListTools;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;

public class ASN1SetHolder extends ASN1CollectionHolder {

	public static ASN1Encodable with(ASN1Encodable content) {
		return new ASN1SetHolder(ListTools.with(content));
	}

	public ASN1SetHolder() {
		super();
	}

	protected ASN1SetHolder(ASN1Set object) {
		super(object, new EnumerationIterator(object.getObjects()));
	}

	protected ASN1SetHolder(List<ASN1Encodable> children) {
		super(children);
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERSet(createASN1Primitives());
	}

	@Override
	public boolean isSet() {
		return true;
	}

}
