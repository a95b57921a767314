/*
 * Wraps an ASN.1 tagged object as a holder with exactly one child, which is either built lazily
 * from the parsed value or set directly. On first access, getChild turns the parsed tagged
 * object's content into a nested holder and links it back to this holder as its container.
 * Explicitness comes from an override flag when one is set, otherwise from the parsed object. The
 * changed state combines this holder's own flag with the nested child's. Encoding rebuilds a
 * DERTaggedObject from the explicit flag, tag number and child. Index-based child operations throw
 * UnsupportedOperationException.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.SingleObjectIterator;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

public class ASN1TaggedHolder extends ASN1ValueHolder {

	private ASN1ValueHolder nested;

	private final int tagNo;

	/**
	 * Null means no override, so isExplicit falls back to the parsed object's explicit flag.
	 */
	private Boolean explicit;

	protected ASN1TaggedHolder(ASN1TaggedObject object) {
		super(object);
		tagNo = object.getTagNo();
	}

	public ASN1TaggedHolder(boolean explicit, int tagNo, ASN1Encodable content) {
		this.setChanged(true);
		this.setChild(content);
		this.tagNo = tagNo;
		// Because the flag is set here, holders built this way never need a parsed value to answer
		// isExplicit.
		this.explicit = explicit;
	}

	@Override
	public void addChild(ASN1Encodable child) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		return new DERTaggedObject(isExplicit(), getTagNo(), getChild().toASN1Primitive());
	}

	protected ASN1ValueHolder createNested() {
		ASN1TaggedObject tagged = (ASN1TaggedObject) getValue();
		ASN1ValueHolder result;
		// Only the case of an implicit override on explicitly parsed data takes this branch; all
		// other cases convert the content directly.
		if (!isExplicit() && tagged.isExplicit()) {
			// treated as implicit while parsed as explicit: wrap the content
			// in a sequence
			ASN1Primitive object = ((ASN1TaggedObject) getValue()).getObject();
			ASN1SequenceHolder sequence = new ASN1SequenceHolder();
			sequence.addChild(object);
			result = sequence;
		} else {
			result = ASN1ValueHolder.create(tagged.getObject());
		}
		// Freshly parsed content starts unchanged, so isChanged stays false until the child itself
		// is edited.
		result.setChanged(false);
		return result;
	}

	@Override
	public ASN1ValueHolder getChild() {
		// Until the first call, nested is null and isChanged reports only this holder's own flag.
		if (nested == null) {
			nested = createNested();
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
	public void insertChild(int index, ASN1Encodable child) {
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
			return ((ASN1TaggedObject) getValue()).isExplicit();
		}
		return explicit;
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return new SingleObjectIterator(getChild());
	}

	@Override
	public void setChild(ASN1Encodable newChild) {
		this.setChanged(true);
		// If create returns null, nested stays null, and the next getChild call rebuilds the child
		// from the parsed value.
		nested = ASN1ValueHolder.create(newChild);
		if (nested != null) {
			nested.setContainer(this);
		}
	}

	@Override
	public void setChild(int index, ASN1Encodable newChild) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setExplicit(boolean explicit) {
		// Only later isExplicit calls and encodings see the new flag, because an already created
		// nested child is not rebuilt.
		this.explicit = explicit;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public ASN1TaggedObject toASN1Primitive() {
		return (ASN1TaggedObject) super.toASN1Primitive();
	}

}
