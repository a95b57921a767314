/*
 * Wraps a sequence of attributes, reading and editing children of the value holder by index. Each
 * read wraps the child through AttributeAny, so no decoded list is kept.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes ::= SEQUENCE OF Attribute
 */
public class Attributes extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Attributes> {
	};

	static public final Attributes.Factory FACTORY = new Attributes.Factory();

	public Attributes() {
		super();
	}

	public void add(Attribute value) {
		getValueHolder().addChild(value);
	}

	public Attribute get(int i) {
		return AttributeAny.FACTORY.create(getValueHolder().getChild(i));
	}

	/**
	 * A linear scan by attribute type that returns the first match, or null when nothing matches
	 * or the list is empty.
	 */
	public Attribute get(String objectId) {
		for (int i = 0; i < size(); i++) {
			Attribute attribute = get(i);
			if (attribute.getAttrType().equals(objectId)) {
				return attribute;
			}
		}
		return null;
	}

	public Attribute[] getAll() {
		List result = new ArrayList();
		int size = getValueHolder().size();
		for (int i = 0; i < size; i++) {
			result.add(get(i));
		}
		return (Attribute[]) result.toArray(new Attribute[result.size()]);
	}

	/**
	 * Collects every attribute whose type equals objectId, in sequence order; no match gives an
	 * empty array, not null.
	 */
	public Attribute[] getAll(String objectId) {
		List result = new ArrayList();
		int size = getValueHolder().size();
		for (int i = 0; i < size; i++) {
			Attribute attribute = get(i);
			if (attribute.getAttrType().equals(objectId)) {
				result.add(attribute);
			}
		}
		return (Attribute[]) result.toArray(new Attribute[result.size()]);
	}

	public void insert(int i, Attribute value) {
		getValueHolder().insertChild(i, value);
	}

	public void set(int i, Attribute value) {
		getValueHolder().setChild(i, value);
	}

}
