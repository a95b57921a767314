package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * PKCS#15 object value:
 * 
 * <pre>
 * ObjectValue ::= CHOICE {
 *   indirect           ReferencedValue,
 *   direct             [0] Type,
 *   indirect-protected [1] ReferencedValue,
 *   direct-protected   [2] EnvelopedData }
 * </pre>
 */
public class ObjectValue extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<ObjectValue> {
	}

	public static final Factory FACTORY = new Factory();

	public ObjectValue() {
		super();
	}

	/**
	 * Untagged values are the plain indirect alternative and give -1.
	 */
	protected int getTagNo() {
		if (getValueHolder().isTagged()) {
			return ((ASN1TaggedHolder) getValueHolder()).getTagNo();
		}
		return -1;
	}

	/**
	 * The value stored directly in the directory entry, or null.
	 */
	public ASN1ValueHolder getDirect() {
		// Only [0] is direct; the explicit flag is set first so that getChild gives the value
		// inside the tag.
		if (getTagNo() == 0) {
			getValueHolder().setExplicit(true);
			return getValueHolder().getChild();
		}
		return null;
	}

	/**
	 * The reference (path or URL) to the value, or null if the value is not referenced.
	 */
	public ReferencedValue getIndirect() {
		if (getValueHolder().isTagged()) {
			// Tag 1 carries a readable reference; tags 0 and 2 have none and give null.
			if (getTagNo() == 1) {
				// indirect-protected: the reference is readable, the content is enveloped
				getValueHolder().setExplicit(true);
				return ReferencedValue.FACTORY.create(getValueHolder().getChild());
			}
			return null;
		}
		// An untagged value is itself the ReferencedValue.
		return ReferencedValue.FACTORY.create(getValueHolder());
	}

	public boolean isDirect() {
		return getTagNo() == 0;
	}

	public void setDirect(ASN1Based value) {
		// Always written with an explicit [0] tag, matching what getDirect reads.
		setValueHolder(new ASN1TaggedHolder(true, 0, value.getValueHolder()));
	}

	public void setIndirect(ReferencedValue value) {
		setValueHolder(value.getValueHolder());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// Every non-direct value prints under "indirect", so for tag 2 the printed value is null.
		if (isDirect()) {
			printer.appendMember("direct", getDirect(), null); //$NON-NLS-1$
		} else {
			printer.appendMember("indirect", getIndirect(), null); //$NON-NLS-1$
		}
	}
}
