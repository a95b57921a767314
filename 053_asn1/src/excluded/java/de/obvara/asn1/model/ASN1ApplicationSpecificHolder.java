package de.obvara.asn1.model;

import de.obvara.tools.collection.SingleObjectIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Holder with exactly one child, decoded lazily from the application-specific contents.
 */
public class ASN1ApplicationSpecificHolder extends ASN1ValueHolder {

	private final int tagNo;

	private ASN1ValueHolder nested;

	private Boolean explicit;

	private final boolean constructed;

	/**
	 * Instantiate a new ASN1ApplicationSpecificHolder. The objects to be hold
	 * are initiated once there is the first access.
	 * 
	 */
	protected ASN1ApplicationSpecificHolder(
			ASN1ApplicationSpecific asn1Application) {
		super(asn1Application);
		this.tagNo = asn1Application.getApplicationTag();
		this.constructed = asn1Application.isConstructed();
	}

	/**
	 * instantiate a DERApplicationSpecificHolder and link to a given child
	 * ASN1Encodable.
	 * 
	 * 
	 * There are just two "explicit" modes from X.690 specification, the custom
	 * implicit mode is not implemented.
	 * 
	 * @param explicit
	 *            explicit/constructed : false means primitive simple mode
	 * @param tagNo
	 *            of this instance
	 * @param encodable
	 *            of the object to be encoded
	 */
	public ASN1ApplicationSpecificHolder(boolean explicit, int tagNo,
			ASN1Encodable encodable) {
		super();
		// A newly built holder counts as changed so that it gets re-encoded.
		setChanged(true);
		this.explicit = Boolean.valueOf(explicit);
		this.tagNo = tagNo;
		// The constructed bit follows the explicit flag, so an implicit holder encodes as
		// primitive.
		this.constructed = explicit;
		setChild(encodable);
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		try {
			// Encoding is rebuilt from the current child and mode, not taken from the decoded
			// value.
			return new DERApplicationSpecific(isExplicit(), getTagNo(), getChild().toASN1Primitive());
		} catch (IOException e) {
			// An encoding failure yields NULL instead of an exception.
			return DERNull.INSTANCE;
		}
	}

	protected ASN1ValueHolder createNested() {
		ASN1ValueHolder nested = null;
		// Constructed content is parsed as nested elements, while primitive content becomes a
		// single octet string.
		if (constructed || isExplicit()) {
			List<ASN1Encodable> all;
			try {
				all = ASN1Tools.createAll(((ASN1ApplicationSpecific) getValue())
						.getContents());
				// Several elements, or implicit mode, are wrapped as a sequence. Only a single
				// explicit element is unwrapped. Empty contents in explicit mode become an empty
				// sequence.
				if (all.size() != 1 || !isExplicit()) {
					nested = new ASN1SequenceHolder(new ArrayList<>(all));
				} else {
					nested = ASN1ValueHolder.create(all.get(0));
				}
			} catch (IOException e) {
				// Unparsable contents become a NULL scalar rather than an error.
				nested = new ASN1ScalarHolder(DERNull.INSTANCE);
			}
		} else {
			nested = ASN1ValueHolder.create(new DEROctetString(
					((ASN1ApplicationSpecific) getValue()).getContents()));
		}
		// A freshly decoded child matches the source, so it must not mark the holder changed.
		nested.setChanged(false);
		return nested;
	}

	@Override
	public ASN1ValueHolder getChild() {
		// The child is decoded on first access. setChild(null) empties it and forces decoding
		// again.
		if (nested == null) {
			this.nested = createNested();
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
	public void insertChild(int index, ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isApplicationSpecific() {
		return true;
	}

	@Override
	public boolean isChanged() {
		// A holder whose child was never decoded reports only its own flag.
		return nested == null ? super.isChanged() : super.isChanged()
				|| nested.isChanged();
	}

	public boolean isConstructed() {
		return constructed;
	}

	/**
	 * Falls back to the constructed flag of the decoded value if no explicit
	 * mode was set.
	 * 
	 * @return true, if explicit or primitiveSimple, false if implicit or
	 *         primitiveConstructed
	 */
	@Override
	public boolean isExplicit() {
		// Without a set mode, decoded values count as explicit exactly when constructed. A holder
		// built without a decoded value always has a mode set.
		if (explicit == null) {
			// choose a default rule
			return ((ASN1ApplicationSpecific) getValue()).isConstructed();
		}
		return this.explicit;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		return new SingleObjectIterator<ASN1ValueHolder>(getChild());
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		setChanged(true);
		this.nested = ASN1ValueHolder.create(encodable);
		if (nested != null) {
			nested.setContainer(this);
		}
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setExplicit(boolean explicit) {
		// Later decoding uses this mode only if the child has not been decoded yet.
		this.explicit = explicit;
	}

	@Override
	public int size() {
		// Always one, whether or not a child is present.
		return 1;
	}

}
