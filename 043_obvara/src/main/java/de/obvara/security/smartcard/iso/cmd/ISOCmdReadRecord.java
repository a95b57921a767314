package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;

/**
 * default ISO/IEC 7816-4 READ RECORD command (INS B2): P1 the record number,
 * P2 the short EF identifier in bits 8-4 (0 for the current EF) and 100 in
 * bits 3-1 ("read record P1"); Le the record length (0: whole record).
 */
public class ISOCmdReadRecord extends AbstractCmd implements ICmdReadRecord {

	public ISOCmdReadRecord() {
		super();
	}

	@Override
	public RequestAPDU create(CardFileId fileId, int recordNumber, int length) {
		// A file id without a short form cannot be put in P2, so the record is read from the
		// current EF.
		if (fileId == null || !fileId.isShort()) {
			return create(recordNumber, length);
		}
		int sfi = fileId.getShortId() & 0x1f;
		int le = normalizeLe(length);
		// The short id goes into bits 8-4 above the read mode bits. For example, short id 2 gives
		// P2 0x14.
		RequestAPDU request = new RequestAPDU(getCla(), INS, recordNumber,
				(sfi << 3) | P2_READ_NUMBER, le, ISOCmdTools.isExtended(null, le));
		request.setLabel(getLabel() + " short id " + sfi + ", record " //$NON-NLS-1$ //$NON-NLS-2$
				+ recordNumber);
		return request;
	}

	@Override
	public RequestAPDU create(int recordNumber, int length) {
		int le = normalizeLe(length);
		RequestAPDU request = new RequestAPDU(getCla(), INS, recordNumber,
				P2_READ_NUMBER, le, ISOCmdTools.isExtended(null, le));
		request.setLabel(getLabel() + " current, record " + recordNumber); //$NON-NLS-1$
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdReadRecord.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "read record"; //$NON-NLS-1$
	}

	/**
	 * Records of up to 256 bytes are read with a short Le (256 as 0).
	 */
	protected int normalizeLe(int length) {
		// A length of 256 or less stays in a short APDU. A length above 256 is kept and makes the
		// APDU extended.
		if (length <= 0 || length == 0x100) {
			return 0;
		}
		return length;
	}
}
