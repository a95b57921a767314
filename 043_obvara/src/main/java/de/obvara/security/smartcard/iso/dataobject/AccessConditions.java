package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The security attributes of a file in the proprietary format of ISO/IEC
 * 7816-4 (data object 0x86 in the FCP): one access condition byte per
 * operation, in the order the card defines for the file type.
 * <p>
 * A condition byte follows the security condition byte coding of the compact
 * format: {@link #AC_ALWAYS} (0x00, no condition), {@link #AC_NEVER} (0xFF,
 * never) and any other value a reference (PIN or key reference) that must be
 * satisfied.
 */
public class AccessConditions extends AbstractDataObject {

	/**
	 * No condition, the operation is always allowed.
	 */
	public static final int AC_ALWAYS = 0x00;

	/**
	 * The operation is never allowed.
	 */
	public static final int AC_NEVER = 0xFF;

	/**
	 * The tag of the security attributes in proprietary format.
	 */
	public static final int TAG = 0x86;

	private static byte[] toBytes(int[] conditions) {
		byte[] bytes = new byte[conditions.length];
		for (int i = 0; i < conditions.length; i++) {
			// Each condition is narrowed to one byte, so a value outside 0 to 255 keeps only its
			// low 8 bits. For example, 0x1FF becomes 0xFF, which means never.
			bytes[i] = (byte) conditions[i];
		}
		return bytes;
	}

	/**
	 * Access conditions for the operations in the given order.
	 * 
	 * @param conditions
	 *            One condition per operation, each 0 .. 255
	 */
	public AccessConditions(int... conditions) {
		super(new Iso7816BerElement(TAG, toBytes(conditions)));
	}

	public AccessConditions(TlvElement element) {
		super(element);
	}

	/**
	 * The condition for the operation at {@code index} or {@link #AC_NEVER} if
	 * none is given for it.
	 */
	public int getCondition(int index) {
		// An operation with no condition byte is treated as never allowed instead of raising an
		// error.
		if (index < 0 || index >= getElement().getLength()) {
			return AC_NEVER;
		}
		// The mask makes the byte unsigned, so 0xFF compares equal to AC_NEVER (255) and not to
		// -1.
		return getElement().getValueAt(index) & 0xff;
	}

	public int getConditionCount() {
		return getElement().getLength();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("AccessConditions ["); //$NON-NLS-1$
		for (int i = 0; i < getConditionCount(); i++) {
			if (i > 0) {
				sb.append(", "); //$NON-NLS-1$
			}
			int c = getCondition(i);
			if (c == AC_ALWAYS) {
				sb.append("always"); //$NON-NLS-1$
			} else if (c == AC_NEVER) {
				sb.append("never"); //$NON-NLS-1$
			} else {
				sb.append("0x").append(Integer.toHexString(c)); //$NON-NLS-1$
			}
		}
		return sb.append(']').toString();
	}
}
