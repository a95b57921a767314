/*
 * Base class for attributes: child 0 holds the type OID and child 1 holds a SET of values. Every
 * value writer goes through getOrCreateAttrValue, which installs an empty set at index 1 on first
 * use. This lets callers add or set values before any exist. Subclass factories report the
 * attribute type they handle.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

abstract public class Attribute extends ASN1Based {

	static abstract public class Factory<T extends Attribute> extends
			ASN1Based.Factory<T> {

		abstract public String getAttributeType();
	};

	public void addAttrValue(ASN1Encodable value) {
		ASN1ValueHolder seq = getOrCreateAttrValue();
		seq.addChild(value);
	}

	public void clearAttrValue() {
		// With fewer than two children there is no value set to clear; otherwise slot 1 is set to
		// null.
		if (getValueHolder().size() < 2) {
			return;
		}
		getValueHolder().setChild(1, null);
	}

	public Attribute copy() throws IOException {
		// The copy is always an AttributeAny built from basicCopy's holder, whatever subclass this
		// object is.
		return AttributeAny.FACTORY.create(basicCopy());
	}

	public String getAttrType() {
		ASN1ValueHolder type = getValueHolder().getChild(0);
		if (type != null) {
			return type.toDERObjectIdentifier().getId();
		}
		return null;
	}

	public ASN1ValueHolder getAttrValue(int index) {
		ASN1ValueHolder seq = getAttrValues();
		if (seq != null) {
			return seq.getChild(index);
		}
		return null;
	}

	protected ASN1ValueHolder getAttrValues() {
		return getValueHolder().getChild(1);
	}

	private ASN1ValueHolder getOrCreateAttrValue() {
		ASN1ValueHolder seq = getAttrValues();
		if (seq == null) {
			seq = new ASN1SetHolder();
			getValueHolder().setChild(1, seq);
		}
		return seq;
	}

	public void setAttrType(String typeId) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(typeId));
	}

	public void setAttrValue(int index, ASN1Encodable value) {
		ASN1ValueHolder seq = getOrCreateAttrValue();
		seq.setChild(index, value);
	}

	@Override
	public int size() {
		ASN1ValueHolder seq = getAttrValues();
		if (seq != null) {
			return seq.size();
		}
		return 0;
	}

}
