/*
 * Wraps an APPLICATION-class tagged ASN.1 object as a holder with exactly one child. The child
 * holder is built lazily from the tagged object's base object on the first getChild, or set
 * directly by setChild. It is linked back through setContainer, so its changes mark this holder
 * changed. Serialization rebuilds a DERTaggedObject in the APPLICATION class from the tag number,
 * the explicitness and the child, and indexed child operations are unsupported.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.SingleObjectIterator;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Wrapper for an application specific tagged element.
 *
 */
public class ASN1ApplicationSpecificHolder extends ASN1ValueHolder {

	/**
	 * Child holder, null until getChild or setChild creates it.
	 */
	private ASN1ValueHolder nested;

	private final int tagNo;

	/**
	 * Explicitness override; null means the parsed tagged object's own explicit flag is used, as
	 * isExplicit shows.
	 */
	private Boolean explicit;

	/**
	 * For a parsed value this is true when the object is explicitly tagged or its base is a
	 * SEQUENCE or SET; for a built value it equals explicit.
	 */
	private final boolean constructed;

	protected ASN1ApplicationSpecificHolder(ASN1TaggedObject value) {
		super(value);
		tagNo = value.getTagNo();
		constructed =
				value.isExplicit()
						|| value.getBaseObject() instanceof ASN1Sequence
						|| value.getBaseObject() instanceof ASN1Set;
	}

	public ASN1ApplicationSpecificHolder(boolean explicit, int tagNo,
			ASN1Encodable value) {
		super();
		// No parsed value exists here, so the holder starts changed and the first toASN1Primitive
		// builds the encoding.
		setChanged(true);
		this.explicit = explicit;
		this.tagNo = tagNo;
		constructed = explicit;
		setChild(value);
	}

	@Override
	public void addChild(ASN1Encodable object) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		// The encoding is rebuilt from getChild, so an untouched parsed child is re-encoded too,
		// and the tag keeps the APPLICATION class.
		return new DERTaggedObject(isExplicit(), BERTags.APPLICATION, tagNo,
				getChild().toASN1Primitive());
	}

	protected ASN1ValueHolder createNested() {
		ASN1Object baseObject = getValue().getBaseObject();
		ASN1ValueHolder nestedHolder = ASN1ValueHolder.create(baseObject);
		// Reset so a child taken from already encoded content does not count as a change, even
		// when create returned an existing holder that was flagged.
		nestedHolder.setChanged(false);
		return nestedHolder;
	}

	@Override
	public ASN1ValueHolder getChild() {
		// Built only once; later calls return the same child, so edits made to it persist.
		if (nested == null) {
			nested = createNested();
			if (nested != null) {
				nested.setContainer(this);
			}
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
	public boolean isApplicationSpecific() {
		return true;
	}

	@Override
	public boolean isChanged() {
		if (nested == null) {
			return super.isChanged();
		}
		// The child's own flag is consulted as well, so an edit to the child forces a rebuild
		// here.
		return super.isChanged() || nested.isChanged();
	}

	public boolean isConstructed() {
		return constructed;
	}

	@Override
	public boolean isExplicit() {
		if (explicit == null) {
			return getValue().isExplicit();
		}
		return explicit;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return new SingleObjectIterator<ASN1ValueHolder>(getChild());
	}

	@Override
	public void setChild(ASN1Encodable newValue) {
		setChanged(true);
		// Replaces any previous child; create returns null for a null value, and then no container
		// link is set.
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

}
