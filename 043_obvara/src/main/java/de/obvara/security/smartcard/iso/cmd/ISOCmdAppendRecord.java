package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;

/**
 * default ISO/IEC 7816-4 APPEND RECORD command (INS E2): P1 00, P2 the short
 * EF identifier in bits 8-4 (00 for the current EF), the record as data.
 */
public class ISOCmdAppendRecord extends AbstractCmd implements ICmdAppendRecord {

	public ISOCmdAppendRecord() {
		super();
	}

	/**
	 * Append a record to the currently selected EF.
	 */
	@Override
	public RequestAPDU create(byte[] data) {
		// The command switches to extended length only when the record is longer than 255 bytes.
		// It expects no response data.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, data,
				ISOCmdTools.isExtended(data, -1));
		request.setLabel(getLabel() + " current"); //$NON-NLS-1$
		return request;
	}

	/**
	 * Append a record to the EF given by its short identifier, or to the
	 * current EF if {@code fileId} is null or no short identifier.
	 */
	public RequestAPDU create(CardFileId fileId, byte[] data) {
		// A file id without a short form cannot be put in P2, so the record goes to the current
		// EF.
		if (fileId == null || !fileId.isShort()) {
			return create(data);
		}
		// Only five bits fit into P2 bits 8-4. Short id 3 gives P2 0x18, and 0 would mean the
		// current EF.
		int sfi = fileId.getShortId() & 0x1f;
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, sfi << 3,
				data, ISOCmdTools.isExtended(data, -1));
		request.setLabel(getLabel() + " short id " + sfi); //$NON-NLS-1$
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdAppendRecord.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "append record"; //$NON-NLS-1$
	}
}
