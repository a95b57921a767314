package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;

/**
 * default ISO/IEC 7816 command to update the content of an elementary file.
 * 
 */
public class ISOCmdUpdateBinary extends AbstractCmd implements ICmdUpdateBinary {

	/**
	 * A command which updates binary data of an EF
	 * 
	 */
	public ISOCmdUpdateBinary() {
		super();
	}

	/**
	 * The high byte of the offset is dropped: an offset of 0x1234 sends only 0x34 in P2.
	 */
	public RequestAPDU create(byte sfi, int offset, byte[] data) {
		int p1 = getP1Short(sfi, offset);
		int p2 = getP2Short(sfi, offset);
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, p2,
				data, false);
		request.setLabel(getLabel() + " short id " + sfi + ", offset " + offset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return request;
	}

	public RequestAPDU create(CardFileId fileId, int fileOffset, byte[] data) {
		RequestAPDU req;
		// A null or non-short file id falls back to the currently selected file, so the file must
		// be selected first.
		if (fileId == null || !fileId.isShort()) {
			/*
			 * no or missing short id: we have to get our file pointer to location first.
			 */
			req = create(fileOffset, data);
		} else {
			/*
			 * Short Id makes it easier
			 */
			req = create(fileId.getShortId(), fileOffset, data);
		}
		return req;
	}

	public RequestAPDU create(int offset, byte[] data) {
		int p1 = getP1Plain(offset);
		int p2 = getP2Plain(offset);
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, p2,
				data, false);
		request.setLabel(getLabel() + " current, offset " + offset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return request;
	}

	public Class getCommandType() {
		return ICmdUpdateBinary.class;
	}

	public int getIns() {
		return INS;
	}

	public String getLabel() {
		return "update binary"; //$NON-NLS-1$
	}

	protected int getP1Plain(int offset) {
		// Bit 7 of P1 is masked off so it cannot be read as a short file id flag; an offset of
		// 0x1234 gives P1 0x12 and P2 0x34, and an offset up to 0x7fff fits.
		return (offset >> 8) & 0x7f;
	}

	protected int getP1Short(int sfi, int offset) {
		// high bit marks a short file id in the low five bits
		return 0x80 | (sfi & 0x1f);
	}

	protected int getP2Plain(int offset) {
		return offset & 0xff;
	}

	protected int getP2Short(int sfi, int offset) {
		return offset & 0xff;
	}

}
