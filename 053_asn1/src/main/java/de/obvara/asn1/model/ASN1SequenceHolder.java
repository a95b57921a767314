/*
 * Holds an ASN.1 SEQUENCE as an ordered collection holder. It can be built empty, around a single
 * child, from a list, or from a parsed sequence whose elements are handed on as an iterator.
 * Encoding wraps the children's primitives in a DERSequence.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.EnumerationIterator;
import de.obvara.tools.collection.ListTools;

import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class ASN1SequenceHolder extends ASN1CollectionHolder {

	public static ASN1Encodable with(ASN1Encodable content) {
		return new ASN1SequenceHolder(ListTools.with(content));
	}

	public ASN1SequenceHolder() {
		super();
	}

	protected ASN1SequenceHolder(ASN1Sequence object) {
		super(object, new EnumerationIterator(object.getObjects()));
	}

	protected ASN1SequenceHolder(List<ASN1Encodable> children) {
		super(children);
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERSequence(createASN1Primitives());
	}

	@Override
	public boolean isSequence() {
		return true;
	}

}
