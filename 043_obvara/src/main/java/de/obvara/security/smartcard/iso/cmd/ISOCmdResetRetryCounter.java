package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;

/**
 * default ISO/IEC 7816-4 RESET RETRY COUNTER command (INS 2C), P2 the
 * reference; P1:
 * <ul>
 * <li>00: data resetting code followed by new reference data</li>
 * <li>01: data resetting code only</li>
 * <li>02: data new reference data only</li>
 * <li>03: no data</li>
 * </ul>
 */
public class ISOCmdResetRetryCounter extends AbstractCmd implements
		ICmdResetRetryCounter {

	public ISOCmdResetRetryCounter() {
		super();
	}

	@Override
	public RequestAPDU create(int reference) {
		// This form has no data, so it is not marked as sensitive content.
		RequestAPDU request = new RequestAPDU(getCla(), INS,
				MODE_VERIFY_EXPLICIT_NO_CHANGE, reference);
		request.setLabel(getLabel() + " " + reference); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU create(int reference, byte[] resettingCode,
			byte[] newData) {
		// The resetting code comes first, then the new reference data. A null part adds nothing.
		byte[] data = ISOCmdTools.concat(resettingCode, newData);
		return create(MODE_VERIFY_IMPLICIT_AND_CHANGE, reference, data);
	}

	protected RequestAPDU create(int mode, int reference, byte[] data) {
		// This is always a short APDU, so the resetting code and the new data together must fit
		// into 255 bytes.
		RequestAPDU request = new RequestAPDU(getCla(), INS, mode, reference,
				data, false);
		request.setLabel(getLabel() + " " + reference); //$NON-NLS-1$
		// Resetting codes and new reference data are PIN-like secrets, so every data-carrying form
		// is marked as sensitive content.
		request.setSensitiveContent(true);
		return request;
	}

	@Override
	public RequestAPDU createWithNewReferenceData(int reference, byte[] newData) {
		return create(MODE_VERIFY_EXPLICIT_AND_CHANGE, reference, newData);
	}

	@Override
	public RequestAPDU createWithResettingCode(int reference, byte[] resetCode) {
		return create(MODE_VERIFY_IMPLICIT_NO_CHANGE, reference, resetCode);
	}

	@Override
	public Class getCommandType() {
		return ICmdResetRetryCounter.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "reset retry counter"; //$NON-NLS-1$
	}
}
