package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;

/**
 * default ISO/IEC 7816-4 MANAGE SECURITY ENVIRONMENT command (INS 22).
 * <ul>
 * <li>RESTORE: P1 F3, P2 the number of the security environment.</li>
 * <li>SET: P1 x1 (bit 8: verification, encipherment, external authentication;
 * bit 7: computation, decipherment, internal authentication), P2 the control
 * reference template tag (AT A4, CCT B4, DST B6, CT B8, HT AA), data the
 * control reference data objects: 0x84 private key reference, 0x80 algorithm
 * reference.</li>
 * </ul>
 */
public class ISOCmdManageSecurityEnvironment extends AbstractCmd implements
		ICmdManageSecurityEnvironment {

	/**
	 * Tag of the algorithm reference.
	 */
	public static final int TAG_ALGORITHM = 0x80;

	/**
	 * Tag of the reference of a private key (or secret key for internal
	 * use).
	 */
	public static final int TAG_PRIVATE_KEY = 0x84;

	public ISOCmdManageSecurityEnvironment() {
		super();
	}

	@Override
	public RequestAPDU createRestore(int sequenceNumber) {
		// RESTORE carries no data; sequenceNumber goes unchanged into P2.
		RequestAPDU request = new RequestAPDU(getCla(), INS, getRestoreCode(),
				sequenceNumber);
		request.setLabel(getLabel() + " restore " + sequenceNumber); //$NON-NLS-1$
		return request;
	}

	/**
	 * P1 is always the set code for computation, decipherment and internal authentication. The
	 * component is the control reference template tag, for example 0xB6 for DST, which is labelled
	 * "b6".
	 */
	protected RequestAPDU createSet(int component, byte[] data, String label) {
		// This is always a short APDU, so the key and algorithm objects together must fit into 255
		// bytes.
		RequestAPDU request = new RequestAPDU(getCla(), INS, getSetCode(false),
				component, data, false);
		request.setLabel(getLabel() + " set " //$NON-NLS-1$
				+ Integer.toHexString(component) + " " + label); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU createSetComponentAlgoRef(int component, int algoRef) {
		// Only the low byte of algoRef is sent, so 0x1A2 gives 80 01 A2.
		byte[] data = ISOCmdTools.tlv(TAG_ALGORITHM, new byte[] { (byte) algoRef });
		return createSet(component, data, "algorithm " + algoRef); //$NON-NLS-1$
	}

	@Override
	public RequestAPDU createSetComponentKey(int component, byte[] key) {
		byte[] data = ISOCmdTools.tlv(TAG_PRIVATE_KEY, key);
		return createSet(component, data, "key"); //$NON-NLS-1$
	}

	@Override
	public RequestAPDU createSetComponentKeyAlgo(int component, byte[] key,
			byte[] algorithm) {
		// The key reference object comes before the algorithm reference object.
		byte[] data = ISOCmdTools.concat(ISOCmdTools.tlv(TAG_PRIVATE_KEY, key),
				ISOCmdTools.tlv(TAG_ALGORITHM, algorithm));
		return createSet(component, data, "key, algorithm"); //$NON-NLS-1$
	}

	@Override
	public RequestAPDU createSetComponentKeyAlgoRef(int component, byte[] key,
			int algoRef) {
		byte[] data = ISOCmdTools.concat(ISOCmdTools.tlv(TAG_PRIVATE_KEY, key),
				ISOCmdTools.tlv(TAG_ALGORITHM, new byte[] { (byte) algoRef }));
		return createSet(component, data, "key, algorithm " + algoRef); //$NON-NLS-1$
	}

	@Override
	public Class getCommandType() {
		return ICmdManageSecurityEnvironment.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "manage security environment"; //$NON-NLS-1$
	}

	/**
	 * P1 of RESTORE (F3).
	 */
	protected int getRestoreCode() {
		return RESTORE;
	}

	/**
	 * P1 of SET: 0x81 for verification, encipherment and external
	 * authentication, 0x41 for computation, decipherment and internal
	 * authentication.
	 */
	public int getSetCode(boolean extAuthOrVerification) {
		// This is the only place that chooses the direction bit: bit 8 for the verifying side, bit
		// 7 for the computing side.
		return (extAuthOrVerification ? 0x80 : 0x40) | SET;
	}
}
