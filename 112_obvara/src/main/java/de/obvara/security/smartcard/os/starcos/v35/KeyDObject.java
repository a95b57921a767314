package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * KeyD record view for 3.5. It adds retry, usage, PUK and minimum length fields to the 3.4 layout.
 */
public class KeyDObject extends TlvTemplateBasedObject {

	/**
	 * tag for elements of type 88 (Logical chaining settings)
	 */
	public static final int TAG_88 = 0x88;

	/**
	 * tag for elements of type 8A (Life cycle state)
	 */
	public static final int TAG_LCS = 0x8A;

	/**
	 * tag for elements of type 90 (referring to the KFPC)
	 */
	public static final int TAG_KFPC = 0x90;

	/**
	 * tag for elements of type 98 (referring to the key failed presentation counter)
	 */
	public static final int TAG_98 = 0x98;

	/**
	 * tag for elements of type 7B (security mechanism)
	 */
	public static final int TAG_SECURITY_MECHANISM = 0x7B;

	/**
	 * Possible value of lcs
	 */
	public static final int LCS_INITIAL = 0x03;

	/**
	 * Possible value of lcs
	 */
	public static final int LCS_DEACTIVATED = 0x04;

	/**
	 * Possible value of lcs
	 */
	public static final int LCS_ACTIVATED = 0x05;

	/**
	 * Possible value of lcs
	 */
	public static final int LCS_TERMINATED = 0x0C;

	/**
	 * Possible value of lcs
	 */
	public static final int LCS_TRANSPORT = 0x23;

	/**
	 * tag for elements of type 92 (referring to the generation counter)
	 */
	public static final int TAG_GENERATION_COUNTER = 0x92;

	/**
	 * tag for elements of type 91 (referring to the operation counter)
	 */
	public static final int TAG_OPERATION_COUNTER = 0x91;

	/**
	 * tag for elements of type 91 (referring to the key usage counter) - same as operation counter
	 */
	public static final int TAG_KEY_USAGE_COUNTER = 0x91;

	/**
	 * tag for elements of type 96 (referring to the key retry counter)
	 */
	public static final int TAG_KEY_RETRY_COUNTER = 0x96;

	/**
	 * Tag for elements of type 89 (Referring to the minimum allowed length of the RSA modulus)
	 */
	public static final int TAG_MIN_LENGTH = 0x89;

	/**
	 * tag for elements of type 83 (reference to PUK)
	 */
	public static final int TAG_PUK_REF = 0x83;

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	public int getGenerationCounter() {
		TlvElement tlv = getElementTagged(TAG_GENERATION_COUNTER);
		return tlv == null ? -1 : TlvTools.asUnsignedInt(tlv);
	}

	public int getKeyRetryCounterCurrent() {
		TlvElement tlv = getElementTagged(TAG_KEY_RETRY_COUNTER);
		// The retry counter value is laid out as [initial, current]. Byte 1 is current and needs a
		// value of at least two bytes.
		return tlv == null ? -1 : 0xff & tlv.getValueAt(1);
	}

	public int getKeyRetryCounterInitial() {
		TlvElement tlv = getElementTagged(TAG_KEY_RETRY_COUNTER);
		return tlv == null ? -1 : 0xff & tlv.getValueAt(0);
	}

	public int getKeyUsageCounter() {
		TlvElement tlv = getElementTagged(TAG_KEY_USAGE_COUNTER);
		// Tag 0x91 is shared with the operation counter, so this returns exactly what
		// getOperationCounter returns.
		return tlv == null ? -1 : TlvTools.asUnsignedInt(tlv);
	}

	public int getKFPC() {
		TlvElement tlv = getTemplate().getElementTagged(TAG_KFPC);
		// Here a missing KFPC gives -1, unlike 3.4 which gives 0. Only the first byte is read.
		return tlv == null ? -1 : 0xff & tlv.getValueAt(0);
	}

	public int getLifeCycleState() {
		TlvElement tlv = getTemplate().getElementTagged(TAG_LCS);
		// Missing LCS defaults to activated, so an unknown state is not reported as blocked.
		return tlv == null ? LCS_ACTIVATED : 0xff & tlv.getValueAt(0);
	}

	public int getMinLength() {
		TlvElement tlv = getElementTagged(TAG_MIN_LENGTH);
		return tlv == null ? 0 : TlvTools.asUnsignedInt(tlv);
	}

	public int getOperationCounter() {
		TlvElement tlv = getElementTagged(TAG_OPERATION_COUNTER);
		return tlv == null ? -1 : TlvTools.asUnsignedInt(tlv);
	}

	/**
	 * The reference value of the associated Puk.
	 * 
	 * @return The reference value of the associated Puk or 0 if not present.
	 */
	public int getPUKReference() {
		TlvElement element = getElementTagged(TAG_PUK_REF);
		if (element == null || element.getLength() == 0) {
			return 0;
		}
		if (element.getLength() == 1) {
			return 0xff & element.getValueAt(0);
		}
		// The two bytes are ORed and then masked, not combined big-endian. For example, 00 05
		// gives 5, and 01 02 gives 3.
		return 0xff & (element.getValueAt(0) | element.getValueAt(1));
	}

	public int getReferenceId() {
		TlvElement tlvPR = getElementAt(0);
		// Byte 0 of the first element is the key id. A missing element gives 0.
		return tlvPR == null ? 0 : 0xff & tlvPR.getValueAt(0);
	}

	public int getReferenceVersion() {
		TlvElement tlvPR = getElementAt(0);
		return tlvPR == null ? 0 : 0xff & tlvPR.getValueAt(1);
	}

	public KeyDSeObject getSecurityEnvironment(int index) {
		Iterator<KeyDSeObject> it = getSecurityEnvironments();
		while (it.hasNext()) {
			KeyDSeObject se = it.next();
			// Reference 0 also matches environments that lack a reference element.
			if (se.getSecurityEnvironmentReference() == index) {
				return se;
			}
		}
		return null;
	}

	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		Iterator<TlvElement> it = getTemplate().iteratorTagged(TAG_SECURITY_MECHANISM);
		return new ConversionIterator<TlvElement, KeyDSeObject>(it) {
			@Override
			protected KeyDSeObject createTargetObject(TlvElement sourceObject) {
				return new KeyDSeObject(sourceObject.getTemplate());
			}
		};
	}
}
