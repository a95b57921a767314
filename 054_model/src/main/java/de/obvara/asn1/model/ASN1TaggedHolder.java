/*
 * Wraps a tagged ASN.1 object as a holder with exactly one child and writes the tag in the
 * context-specific class. The child is built lazily on the first getChild from the tagged object's
 * base object, shaped by the current explicitness. For this reason setExplicit must run before the
 * first getChild to change the child's form. Edits to the child reach this holder through the
 * container link and isChanged, and toASN1Primitive then rebuilds a DERTaggedObject from the tag
 * number, the explicitness and the child.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.SingleObjectIterator;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Wrapper for a tagged element.
 *
 */
public class ASN1TaggedHolder extends ASN1ValueHolder {

	private ASN1ValueHolder nested;

	private final int tagNo;

	/**
	 * Null means the explicit flag of the parsed tagged object applies; setExplicit overrides it.
	 */
	private Boolean explicit;

	protected ASN1TaggedHolder(ASN1TaggedObject value) {
		super(value);
		tagNo = value.getTagNo();
	}

	public ASN1TaggedHolder(boolean explicit, int tagNo, ASN1Encodable value) {
		super();
		setChanged(true);
		// setChild runs before tagNo and explicit are assigned; it only creates and links the
		// child and reads neither field.
		setChild(value);
		this.tagNo = tagNo;
		this.explicit = explicit;
	}

	@Override
	public void addChild(ASN1Encodable object) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERTaggedObject(isExplicit(), getTagNo(), getChild().toASN1Primitive());
	}

	protected ASN1ValueHolder createNested() {
		ASN1Object baseObject = getValue().getBaseObject();
		ASN1ValueHolder result = null;
		// When the caller forced implicit on content parsed as explicit, the base object is
		// wrapped in a one-element SEQUENCE. Its implicit tag gives the same DER content octets as
		// the explicit tag: for example, [0] EXPLICIT INTEGER 5 becomes [0] IMPLICIT SEQUENCE {
		// INTEGER 5 }.
		if (!isExplicit() && getValue().isExplicit()) {
			result = new ASN1SequenceHolder(new DERSequence(baseObject));
		}
		else {
			result = create(baseObject);
		}
		// The child mirrors existing encoded content, so it must not count as changed.
		result.setChanged(false);
		return result;
	}

	@Override
	public ASN1ValueHolder getChild() {
		if (nested == null) {
			nested = createNested();
			// Linking the container makes later edits in the child mark this holder changed.
			nested.setContainer(this);
		}
		return nested;
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		throw new UnsupportedOperationException();
	}

	public int getTagNo() {
		return tagNo;
	}

	@Override
	public ASN1TaggedObject getValue() {
		return (ASN1TaggedObject) super.getValue();
	}

	@Override
	public void insertChild(int index, ASN1Encodable asn1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isChanged() {
		if (nested == null) {
			return super.isChanged();
		}
		return super.isChanged() || nested.isChanged();
	}

	@Override
	public boolean isExplicit() {
		if (explicit == null) {
			return getValue().isExplicit();
		}
		return explicit;
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return new SingleObjectIterator<ASN1ValueHolder>(getChild());
	}

	@Override
	public void setChild(ASN1Encodable newValue) {
		setChanged(true);
		nested = create(newValue);
		if (nested != null) {
			nested.setContainer(this);
		}
	}

	@Override
	public void setChild(int index, ASN1Encodable asn1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setExplicit(boolean value) {
		explicit = value;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public ASN1TaggedObject toASN1Primitive() {
		// The cast holds because createASN1Primitive builds a DERTaggedObject, and a parsed value
		// is an ASN1TaggedObject.
		return (ASN1TaggedObject) super.toASN1Primitive();
	}

}
