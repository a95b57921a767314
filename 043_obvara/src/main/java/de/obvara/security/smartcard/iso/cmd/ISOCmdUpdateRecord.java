package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateRecord;

/**
 * default ISO/IEC 7816 command to update a record of an elementary file.
 * 
 */
public class ISOCmdUpdateRecord extends AbstractCmd implements ICmdUpdateRecord {

	/**
	 * indicates that record number is encoded in p1
	 */
	static final public int P2_RecordNumberInP1 = 0x04;

	/**
	 * A command which updates a record of an EF
	 * 
	 */
	public ISOCmdUpdateRecord() {
		super();
	}

	/**
	 * The record data goes into a simple TLV element whose tag is the record index, and its
	 * encoding is sent as the command data.
	 */
	protected RequestAPDU create(byte sfi, int index, byte[] data) {
		Iso7816SimpleElement element = new Iso7816SimpleElement(index, data);
		int p1 = getP1Short(index);
		int p2 = getP2Short(sfi);
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, p2, element
				.getEncoded(), false);
		request.setLabel(getLabel() + " short id " + sfi + ", index " + index); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return request;
	}

	public RequestAPDU create(CardFileId fileId, int index, byte[] data) {
		RequestAPDU req;
		// A null or non-short file id falls back to the currently selected EF.
		if (fileId == null || !fileId.isShort()) {
			/*
			 * no or missing short id: we have to get our file pointer to
			 * location first.
			 */
			req = create(index, data);
		} else {
			/*
			 * Short Id makes it easier
			 */
			req = create(fileId.getShortId(), index, data);
		}
		return req;
	}

	public RequestAPDU create(int index, byte[] recordData) {
		Iso7816SimpleElement element = new Iso7816SimpleElement(index, recordData);
		int p1 = getP1Plain(index);
		int p2 = getP2Plain();
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, p2, element
				.getEncoded(), false);
		request.setLabel(getLabel() + " current, index " + index); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return request;
	}

	public Class getCommandType() {
		return ICmdUpdateRecord.class;
	}

	public int getIns() {
		return INS;
	}

	public String getLabel() {
		return "update record"; //$NON-NLS-1$
	}

	/**
	 * The index is passed through unchanged, so it must already fit in one byte.
	 */
	protected int getP1Plain(int index) {
		return index;
	}

	protected int getP1Short(int index) {
		return index;
	}

	protected int getP2Plain() {
		return P2_RecordNumberInP1;
	}

	protected int getP2Short(int sfi) {
		// The sfi goes into bits 3 to 7 of P2 and the low bits keep 0x04: sfi 5 gives (5 << 3) | 4
		// = 0x2C.
		return (sfi << 3) | P2_RecordNumberInP1;
	}

}
