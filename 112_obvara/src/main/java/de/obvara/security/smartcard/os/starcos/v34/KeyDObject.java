package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

/**
 * Read-only view over one KeyD record's TLV template. Absent elements map to fixed defaults
 * instead of null, so callers must know each getter's sentinel.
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
	 * tag for elements of type 98 (KFPC - Key failed presentation counter)
	 */
	public static final int TAG_98 = 0x98;

	/**
	 * tag for elements of type 7B (security mechanism)
	 */
	public static final int TAG_SECURITY_MECHANISM = 0x7B;

	/**
	 * tag for elements of type 90 (referring to the KFPC)
	 */
	public static final int TAG_KFPC = 0x90;

	/**
	 * tag for elements of type 91 (referring to the operation counter)
	 */
	public static final int TAG_OPERATION_COUNTER = 0x91;

	/**
	 * tag for elements of type 92 (referring to the generation counter)
	 */
	public static final int TAG_GENERATION_COUNTER = 0x92;

	/**
	 * tag for elements of type 96 (referring to the key retry counter)
	 */
	public static final int TAG_KEY_RETRY_COUNTER = 0x96;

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

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	public int getGenerationCounter() {
		TlvElement tlv = getElementTagged(TAG_GENERATION_COUNTER);
		// -1 means no generation counter element. The value is read unsigned, so a real count is
		// never negative.
		return tlv == null ? -1 : TlvTools.asUnsignedInt(tlv);
	}

	public int getKFPC() {
		TlvElement tlv = getElementTagged(TAG_KFPC);
		// Unlike the other counters, a missing KFPC reads as 0, not -1, so absence cannot be told
		// apart from a zero count.
		return tlv == null ? 0 : TlvTools.asUnsignedInt(tlv);
	}

	public int getLifeCycleState() {
		TlvElement tlv = getElementTagged(TAG_LCS);
		// A record without an LCS element is treated as activated. Only the first value byte is
		// used, masked to 0..255.
		return tlv == null ? LCS_ACTIVATED : 0xff & tlv.getValueAt(0);
	}

	public int getOperationCounter() {
		TlvElement tlv = getElementTagged(TAG_OPERATION_COUNTER);
		return tlv == null ? -1 : TlvTools.asUnsignedInt(tlv);
	}

	public int getReferenceId() {
		// The first element of the record carries the key reference: byte 0 is the id and byte 1
		// the version.
		TlvElement tlvR = getElementAt(0);
		return tlvR == null ? 0 : 0xff & tlvR.getValueAt(0);
	}

	public int getReferenceVersion() {
		TlvElement tlvR = getElementAt(0);
		// Needs a value of at least two bytes. A one-byte reference element makes getValueAt(1) go
		// out of range.
		return tlvR == null ? 0 : 0xff & tlvR.getValueAt(1);
	}

	/**
	 * Returns the first security environment whose reference equals index, or null. Environments
	 * without tag 80 report 0, so index 0 also matches them.
	 */
	public KeyDSeObject getSecurityEnvironment(int index) {
		Iterator<KeyDSeObject> it = getSecurityEnvironments();
		while (it.hasNext()) {
			KeyDSeObject se = it.next();
			if (se.getSecurityEnvironmentReference() == index) {
				return se;
			}
		}
		return null;
	}

	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		// Lazy conversion: each 7B element is wrapped as it is iterated, so parsing errors surface
		// during iteration, not here.
		Iterator<TlvElement> it = getTemplate().iteratorTagged(TAG_SECURITY_MECHANISM);
		return new ConversionIterator<TlvElement, KeyDSeObject>(it) {
			@Override
			protected KeyDSeObject createTargetObject(TlvElement sourceObject) {
				return new KeyDSeObject(sourceObject.getTemplate());
			}
		};
	}
}
