/*
 * Forms the base of a mutable tree of ASN.1 holders. A static factory picks the holder class for a
 * given encodable, and each holder caches its encoded primitive, rebuilding it through
 * createASN1Primitive only while the changed flag is set. Marking a holder changed also marks the
 * ancestors reached through the container links, so an edit deep in the tree makes the enclosing
 * holders re-encode on their next toASN1Primitive. Navigation helpers search the children by
 * index, type or tag number, and the typed converters read a value either directly or, under an
 * implicit tag, through the enclosing tagged holder.
 */
package de.obvara.asn1.model;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * One changeable {@link ASN1Encodable} value within an object model. The
 * serialized {@link ASN1Primitive} is recreated from the current state
 * whenever the holder is marked as changed.
 */
public abstract class ASN1ValueHolder implements ASN1Encodable,
		Iterable<ASN1ValueHolder> {

	/**
	 * The order matters here. Existing holders and ASN1Based objects are returned without
	 * wrapping, so a holder instance may be shared. Otherwise the primitive's class picks the
	 * holder, with APPLICATION-class tags split from other tags, and any other primitive becomes a
	 * scalar. Null yields null.
	 */
	public static ASN1ValueHolder create(ASN1Encodable o) {
		if (o == null) {
			return null;
		}
		if (o instanceof ASN1ValueHolder) {
			return (ASN1ValueHolder) o;
		}
		if (o instanceof ASN1Based) {
			return ((ASN1Based) o).getValueHolder();
		}
		ASN1Primitive asn1 = o.toASN1Primitive();
		if (asn1 instanceof ASN1Sequence) {
			return new ASN1SequenceHolder((ASN1Sequence) asn1);
		}
		if (asn1 instanceof ASN1Set) {
			return new ASN1SetHolder((ASN1Set) asn1);
		}
		if (asn1 instanceof ASN1TaggedObject) {
			if ((((ASN1TaggedObject) asn1).getTagClass() == BERTags.APPLICATION))
			{
				return new ASN1ApplicationSpecificHolder((ASN1TaggedObject) asn1);
			}
			return new ASN1TaggedHolder((ASN1TaggedObject) asn1);
		}
		return new ASN1ScalarHolder(asn1);
	}

	/**
	 * While true, the cached value is stale and toASN1Primitive rebuilds it.
	 */
	private boolean changed = false;

	/**
	 * Cached encoding: either the parsed value or the last result of createASN1Primitive.
	 */
	private ASN1Primitive value;
	
	/**
	 * Enclosing holder, set when a parent adopts this holder; used to propagate changes and by the
	 * converters to detect an implicit tag around this value.
	 */
	private ASN1ValueHolder container;

	protected ASN1ValueHolder() {
		super();
		// A holder without a parsed value starts changed, so its encoding is built on first use.
		setChanged(true);
	}

	protected ASN1ValueHolder(ASN1Primitive value) {
		super();
		this.value = value;
	}

	abstract public void addChild(ASN1Encodable asn1);

	/**
	 * Subclasses should override this method to create a serialization of their
	 * current state
	 */
	protected ASN1Primitive createASN1Primitive() {
		return value;
	}

	abstract public ASN1ValueHolder getChild();

	abstract public ASN1ValueHolder getChild(int index);

	/**
	 * The cast relies on ASN1TaggedHolder reporting isTagged; ASN1ApplicationSpecificHolder
	 * reports false and so never matches. An out-of-range index returns null instead of throwing.
	 */
	public <T extends ASN1Primitive> ASN1ValueHolder getChildIfTagged(int index, int tagNo) {
		if (index < 0 || index >= size()) {
			return null;
		}
		ASN1ValueHolder o = getChild(index);
		if (o == null || !o.isTagged()) {
			return null;
		}
		ASN1TaggedHolder tagged = (ASN1TaggedHolder) o;
		if (tagged.getTagNo() != tagNo) {
			return null;
		}
		return tagged;
	}

	public <T extends ASN1Primitive> ASN1ValueHolder getChildIfTyped(int index, Class<T> clazz) {
		if (index < 0 || index >= size()) {
			return null;
		}
		ASN1ValueHolder o = getChild(index);
		if (o == null) {
			return null;
		}
		// Calling toASN1Primitive on the child rebuilds its encoding if it is changed.
		if (clazz.isInstance(o.toASN1Primitive())) {
			return o;
		}
		return null;
	}

	protected ASN1ValueHolder getContainer() {
		return container;
	}

	/**
	 * Returns the first child at or after start that is not tagged; for children [0]-tagged,
	 * INTEGER and start 0, it returns the INTEGER. Application-specific children count as not
	 * tagged.
	 */
	public ASN1ValueHolder getNextNotTagged(int start) {
		if (start < 0 || start >= size()) {
			return null;
		}
		for (int i = start; i < size(); i++) {
			ASN1ValueHolder o = getChild(i);
			if (o != null && !o.isTagged()) {
				return o;
			}
		}
		return null;
	}

	public ASN1TaggedHolder getNextTagged(int start, int tagNo) {
		if (start < 0 || start >= size()) {
			return null;
		}
		for (int i = start; i < size(); i++) {
			ASN1ValueHolder o = getChild(i);
			if (o != null && o.isTagged()) {
				ASN1TaggedHolder tagged = (ASN1TaggedHolder) o;
				if (tagged.getTagNo() == tagNo) {
					return tagged;
				}
			}
		}
		return null;
	}

	/**
	 * setExplicit runs before getChild because a tagged holder shapes its lazily built child from
	 * its explicitness; once the child exists, only the re-encoding is affected.
	 */
	public ASN1ValueHolder getNextTaggedGetChild(int start, int tagNo,
			boolean explicit) {
		ASN1ValueHolder tagged = getNextTagged(start, tagNo);
		if (tagged != null) {
			tagged.setExplicit(explicit);
			return tagged.getChild();
		}
		return null;
	}
	
	public <T extends ASN1Primitive> ASN1ValueHolder getNextTyped(int start, Class<T> clazz) {
		if (start < 0 || start >= size()) {
			return null;
		}
		for (int i = start; i < size(); i++) {
			ASN1ValueHolder o = getChild(i);
			// Inspecting a child through toASN1Primitive rebuilds any changed child's encoding as
			// a side effect.
			if (o != null && clazz.isInstance(o.toASN1Primitive())) {
				return o;
			}
		}
		return null;
	}

	public ASN1Primitive getValue() {
		return value;
	}

	abstract public void insertChild(int index, ASN1Encodable asn1);

	public boolean isApplicationSpecific() {
		return false;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isExplicit() {
		return false;
	}

	public boolean isScalar() {
		return false;
	}

	public boolean isSequence() {
		return false;
	}

	public boolean isSet() {
		return false;
	}

	public boolean isTagged() {
		return false;
	}

	/**
	 * Only true propagates upward, so clearing the flag after a holder's own rebuild never hides a
	 * rebuild still pending in an ancestor.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		if (changed && container != null) {
			container.setChanged(true);
		}
	}

	abstract public void setChild(ASN1Encodable newValue);
	
	abstract public void setChild(int index, ASN1Encodable asn1);
	
	protected void setContainer(ASN1ValueHolder container) {
		this.container = container;
	}

	public void setExplicit(boolean value) {
	}
	
	public void setValue(ASN1Primitive value) {
		setChanged(true);
		this.value = value;
	}

	abstract public int size();

	public ASN1IA5String toASN1IA5String() {
		// Under an implicit tag, this holder's own primitive lacks the universal string tag. So
		// the enclosing tagged holder's primitive is passed with explicit false, and the library
		// reads its base as an IA5String. Explicit or untagged values are read directly, and the
		// converters below follow the same scheme.
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1IA5String.getInstance(toASN1Primitive());
			}
			else {
				return ASN1IA5String.getInstance(tagged.toASN1Primitive(),
						false);
			}
		}
		return ASN1IA5String.getInstance(toASN1Primitive());
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// Rebuild, then clear: setChanged(false) resets only this holder's flag, and tagged
		// holders also re-check their child's flag in isChanged.
		if (isChanged()) {
			value = createASN1Primitive();
			setChanged(false);
		}
		return value;
	}
	
	public ASN1PrintableString toASN1PrintableString() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1PrintableString.getInstance(toASN1Primitive());
			}
			else {
				return ASN1PrintableString.getInstance(tagged.toASN1Primitive(),
						false);
			}
		}
		return ASN1PrintableString.getInstance(toASN1Primitive());
	}

	public ASN1UTF8String toASN1UTF8String() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1UTF8String.getInstance(toASN1Primitive());
			}
			else {
				return ASN1UTF8String.getInstance(tagged.toASN1Primitive(),
						false);
			}
		}
		return ASN1UTF8String.getInstance(toASN1Primitive());
	}

	public byte[] toBytes() {
		// getInstance reads the primitive as an OCTET STRING before its raw octets are returned.
		return DEROctetString.getInstance(toASN1Primitive()).getOctets();
	}

	public DERBitString toDERBitString() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return DERBitString.convert(ASN1BitString.getInstance(toASN1Primitive()));
			}
			else {
				return DERBitString.convert(ASN1BitString.getInstance(tagged.toASN1Primitive(),
						false));
			}
		}
		return DERBitString.convert(ASN1BitString.getInstance(toASN1Primitive()));
	}

	public ASN1Boolean toDERBoolean() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1Boolean.getInstance(toASN1Primitive());
			}
			else {
				return ASN1Boolean.getInstance(tagged.toASN1Primitive(), false);
			}
		}
		return ASN1Boolean.getInstance(toASN1Primitive());
	}

	public ASN1Enumerated toDEREnumerated() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1Enumerated.getInstance(toASN1Primitive());
			}
			else {
				return ASN1Enumerated.getInstance(tagged.toASN1Primitive(),
						false);
			}
		}
		return ASN1Enumerated.getInstance(toASN1Primitive());
	}

	public ASN1Integer toDERInteger() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			// Only the implicit case gets special handling; explicit and untagged values go
			// through ASN1Tools.
			if (!tagged.isExplicit()) {
				return ASN1Integer.getInstance(tagged.toASN1Primitive(), false);
			}
		}
		return ASN1Tools.toASN1Integer(toASN1Primitive());
	}

	public ASN1ObjectIdentifier toDERObjectIdentifier() {
		if (getContainer() != null && getContainer().isTagged()) {
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
			}
			else {
				return ASN1ObjectIdentifier.getInstance(tagged.toASN1Primitive(),
						false);
			}
		}
		return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
	}

	public DEROctetString toDEROctetString() {
		// A direct cast, without the tagged-container handling the other converters apply, so the
		// cached primitive must itself be a DEROctetString.
		return (DEROctetString) toASN1Primitive();
	}

}
