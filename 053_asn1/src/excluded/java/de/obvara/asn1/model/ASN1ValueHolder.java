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
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Simple ASN1 encodable wrapper which provides a holder for asn1 values.
 * 
 * The values are encapsulated by an object providing methods to navigate the
 * structure of the ASN1 document (getChild and subclasses) optionally modifying
 * it (setChild).
 * 
 * ASN1Based objects use those methods to provide access to the structure in a
 * specialized way.
 */
public abstract class ASN1ValueHolder implements ASN1Encodable,
		Iterable<ASN1ValueHolder> {

	/**
	 * Create a value holder for a given encodable.
	 * 
	 * @param asn1Object
	 *            The ASN1 value to be wrapped.
	 * @return The created value holder instance.
	 */
	public static ASN1ValueHolder create(final ASN1Encodable asn1Object) {
		// A null encodable yields a null holder rather than an exception, so callers must check
		// the result.
		if (asn1Object == null) {
			return null;
		}
		// An existing holder is returned as is, not wrapped again, so edits through either
		// reference affect the same model.
		if (asn1Object instanceof ASN1ValueHolder) {
			return (ASN1ValueHolder) asn1Object;
		}
		if (asn1Object instanceof ASN1Based) {
			return ((ASN1Based) asn1Object).getValueHolder();
		}
		// Dispatch is on the primitive form, so any encodable reaches the matching structured
		// holder; everything not a sequence, set or tagged object becomes a scalar.
		final ASN1Primitive primitive = asn1Object.toASN1Primitive();
		if (primitive instanceof ASN1Sequence) {
			return new ASN1SequenceHolder((ASN1Sequence) primitive);
		}
		if (primitive instanceof ASN1Set) {
			return new ASN1SetHolder((ASN1Set) primitive);
		}
		if (primitive instanceof ASN1TaggedObject) {
			return new ASN1TaggedHolder((ASN1TaggedObject) primitive);
		}
		return new ASN1ScalarHolder(primitive);
	}

	/**
	 * changed is set if the internal model is changed and a updated
	 * {@link ASN1Primitive} should be created. After changing the
	 * {@link ASN1Primitive} it should be reset to false.
	 */
	private boolean changed = false;

	/**
	 * value is the current {@link ASN1Primitive} that holds specific data types
	 * that are encapsulated by this object. It serves as a cache for
	 * {@link #toASN1Primitive()} and is generated if need be by a call of
	 * {@link #createASN1Primitive()}.
	 */
	private ASN1Primitive value;

	private ASN1ValueHolder container;

	/**
	 * A holder built without a primitive starts as changed, so the first toASN1Primitive call
	 * builds its value through createASN1Primitive.
	 */
	protected ASN1ValueHolder() {
		super();
		setChanged(true);
	}

	/**
	 * A holder built from a primitive starts unchanged and returns that primitive as its cached
	 * value until something marks it changed.
	 */
	protected ASN1ValueHolder(final ASN1Primitive asn1Primitive) {
		super();
		this.value = asn1Primitive;
	}

	/**
	 * Add another child to the holders content model.
	 * 
	 * @param child
	 *            child to be appended
	 */
	abstract public void addChild(final ASN1Encodable child);

	/**
	 * The base version returns the cached value; structured subclasses override this to rebuild
	 * from their children.
	 */
	protected ASN1Primitive createASN1Primitive() {
		return value;
	}

	abstract public ASN1ValueHolder getChild();

	/**
	 * @return The child element at <code>index</code>
	 */
	abstract public ASN1ValueHolder getChild(final int index);

	/**
	 * Get the child at <code>startOffset</code> if it is tagged and carries
	 * the tag <code>tagNo</code>, otherwise <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ASN1Primitive> ASN1ValueHolder getChildIfTagged(
			final int startOffset, final int tagNo) {
		// An offset outside 0..size()-1 returns null instead of letting getChild throw.
		if (startOffset < 0 || startOffset >= size()) {
			return null;
		}
		final ASN1ValueHolder o = getChild(startOffset);
		if (o != null && o.isTagged()) {
			// The cast relies on isTagged returning true only for ASN1TaggedHolder instances.
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) o;
			if (tagged.getTagNo() == tagNo) {
				return tagged;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends ASN1Primitive> ASN1ValueHolder getChildIfTyped(
			final int index, final Class<T> _clazz) {
		if (index < 0 || index >= size()) {
			return null;
		}
		final ASN1ValueHolder o = getChild(index);
		// The test is on the child's primitive form, so a holder matches when the value it wraps
		// is of the requested type.
		if (o != null && _clazz.isInstance(o.toASN1Primitive())) {
			return o;
		}
		return null;
	}

	protected ASN1ValueHolder getContainer() {
		return container;
	}

	public ASN1ValueHolder getNextNotTagged(final int startOffset) {
		if (startOffset < 0 || startOffset >= size()) {
			return null;
		}
		// The scan skips tagged children and null entries and returns the first untagged child at
		// or after startOffset.
		for (int i = startOffset; i < size(); i++) {
			final ASN1ValueHolder o = getChild(i);
			if (o != null) {
				if (!o.isTagged()) {
					return o;
				}
			}
		}
		return null;
	}

	public ASN1TaggedHolder getNextTagged(final int startOffset,
			final int tagNo) {
		if (startOffset < 0 || startOffset >= size()) {
			return null;
		}
		// Only tags equal to tagNo match; other tagged children are skipped, so optional fields
		// may appear in any order after startOffset.
		for (int i = startOffset; i < size(); i++) {
			final ASN1ValueHolder o = getChild(i);
			if (o != null) {
				if (o.isTagged()) {
					final ASN1TaggedHolder tagged = (ASN1TaggedHolder) o;
					if (tagged.getTagNo() == tagNo) {
						return tagged;
					}
				}
			}
		}
		return null;
	}

	public ASN1ValueHolder getNextTaggedGetChild(final int startOffset,
			final int tagNo, final boolean explicit) {
		final ASN1ValueHolder temp = getNextTagged(startOffset, tagNo);
		if (temp != null) {
			// The explicit flag is set on the tagged holder before its child is read, because it
			// decides how the child is unwrapped.
			temp.setExplicit(explicit);
			return temp.getChild();
		}
		return null;
	}

	/**
	 * @return The first child from <code>startOffset</code> on whose
	 *         {@link ASN1Primitive} is an instance of <code>_clazz</code>
	 */
	@SuppressWarnings("unchecked")
	public <T extends ASN1Primitive> ASN1ValueHolder getNextTyped(
			final int startOffset, final Class<T> _clazz) {
		if (startOffset < 0 || startOffset >= size()) {
			return null;
		}
		for (int i = startOffset; i < size(); i++) {
			final ASN1ValueHolder o = getChild(i);
			if (o != null && _clazz.isInstance(o.toASN1Primitive())) {
				return o;
			}
		}
		return null;
	}

	public ASN1Primitive getValue() {
		return value;
	}

	public abstract void insertChild(final int index,
			final ASN1Encodable child);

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

	/**
	 * Does this holder encapsulate a {@link ASN1TaggedHolder}.
	 * 
	 * If so it has a tag.
	 * 
	 * @return <code>true</code> if this instance is tagged
	 */
	public boolean isTagged() {
		return false;
	}

	public void setChanged(final boolean changed) {
		this.changed = changed;
		if (changed && container != null) {
			container.setChanged(true);
		}
	}

	abstract public void setChild(final ASN1Encodable newValue);

	abstract public void setChild(final int index, final ASN1Encodable newValue);

	protected void setContainer(final ASN1ValueHolder container) {
		this.container = container;
	}

	public void setExplicit(final boolean value) {
	}

	/**
	 * Set the primitive value.
	 * 
	 * @param value
	 */
	public void setValue(final ASN1Primitive value) {
		setChanged(true);
		this.value = value;
	}

	abstract public int size();

	/**
	 * Inside an implicitly tagged container the tag replaces the universal string tag, so the
	 * string must be read from the tagged object with explicit false; explicit tagging or no
	 * container reads this holder directly.
	 */
	public ASN1IA5String toASN1IA5String() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1IA5String.getInstance(toASN1Primitive());
			}
			return ASN1IA5String.getInstance(tagged.toASN1Primitive(), false);
		}
		return ASN1IA5String.getInstance(toASN1Primitive());
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		// The primitive is rebuilt lazily only after a change, then the flag is cleared so later
		// calls reuse the cached value.
		if (isChanged()) {
			value = createASN1Primitive();
			setChanged(false);
		}
		return value;
	}

	public ASN1PrintableString toASN1PrintableString() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1PrintableString.getInstance(toASN1Primitive());
			}
			return ASN1PrintableString.getInstance(tagged.toASN1Primitive(),
					false);
		}
		return ASN1PrintableString.getInstance(toASN1Primitive());
	}

	public ASN1UTF8String toASN1UTF8String() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1UTF8String.getInstance(toASN1Primitive());
			}
			return ASN1UTF8String.getInstance(tagged.toASN1Primitive(), false);
		}
		return ASN1UTF8String.getInstance(toASN1Primitive());
	}

	public byte[] toBytes() {
		// Assumes the value is an octet string; any other type is rejected by
		// DEROctetString.getInstance.
		return DEROctetString.getInstance(toASN1Primitive()).getOctets();
	}

	public DERBitString toDERBitString() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return DERBitString.convert(ASN1BitString
						.getInstance(toASN1Primitive()));
			}
			return DERBitString.convert(ASN1BitString.getInstance(
					tagged.toASN1Primitive(), false));
		}
		return DERBitString.convert(ASN1BitString.getInstance(toASN1Primitive()));
	}

	public ASN1Boolean toDERBoolean() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1Boolean.getInstance(toASN1Primitive());
			}
			return ASN1Boolean.getInstance(tagged.toASN1Primitive(), false);
		}
		return ASN1Boolean.getInstance(toASN1Primitive());
	}

	public ASN1Enumerated toDEREnumerated() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1Enumerated.getInstance(toASN1Primitive());
			}
			return ASN1Enumerated.getInstance(tagged.toASN1Primitive(), false);
		}
		return ASN1Enumerated.getInstance(toASN1Primitive());
	}

	public ASN1Integer toDERInteger() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			// Only implicit tagging needs the tagged container; explicit or untagged values go
			// through ASN1Tools.toASN1Integer.
			if (!tagged.isExplicit()) {
				return ASN1Integer.getInstance(tagged.toASN1Primitive(), false);
			}
		}
		return ASN1Tools.toASN1Integer(toASN1Primitive());
	}

	public ASN1ObjectIdentifier toDERObjectIdentifier() {
		if (getContainer() != null && getContainer().isTagged()) {
			final ASN1TaggedHolder tagged = (ASN1TaggedHolder) getContainer();
			if (tagged.isExplicit()) {
				return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
			}
			return ASN1ObjectIdentifier.getInstance(tagged.toASN1Primitive(),
					false);
		}
		return ASN1ObjectIdentifier.getInstance(toASN1Primitive());
	}

	public DEROctetString toDEROctetString() {
		// This is a plain cast, so a value of any other type fails with ClassCastException.
		return (DEROctetString) toASN1Primitive();
	}

}
