package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * Common base of the ISO/IEC 7816-4 data objects that are held in a single
 * {@link TlvElement}.
 */
public abstract class AbstractDataObject {

	private final TlvElement element;

	protected AbstractDataObject(TlvElement element) {
		super();
		// A null element is rejected here, so the getters can use element without checking for
		// null.
		if (element == null) {
			throw new IllegalArgumentException("element required"); //$NON-NLS-1$
		}
		this.element = element;
	}

	/**
	 * The value as unsigned big endian number.
	 */
	protected int asUnsignedInt() {
		return TlvTools.asUnsignedInt(element);
	}

	public TlvElement getElement() {
		return element;
	}

	public byte[] getEncoded() {
		return element.getEncoded();
	}

	public int getIdentifier() {
		return element.getIdentifier();
	}

	/**
	 * A copy of the value.
	 */
	public byte[] getValue() {
		return element.getValue();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + element; //$NON-NLS-1$
	}
}
