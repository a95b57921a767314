package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.app.OperationNotSupported;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;

/**
 * default ISO/IEC 7816-4 READ BINARY command (INS B0), Le the number of bytes
 * to read (0: as many as available).
 * <ul>
 * <li>current EF: P1 bit 8 zero, P1-P2 the 15 bit offset</li>
 * <li>short EF identifier: P1 100xxxxx with the short identifier, P2 the 8 bit
 * offset; the card selects the EF itself</li>
 * </ul>
 * The short form is only used if {@link #isSelectFile()} is set; by default
 * the caller selects the EF first.
 */
public class ISOCmdReadBinary extends AbstractCmd implements ICmdReadBinary {

	private boolean selectFile = false;

	public ISOCmdReadBinary() {
		super();
	}

	@Override
	public RequestAPDU create(CardFileId fileId, int offset, int length)
			throws OperationNotSupported {
		// Without the short form, the offset goes into P1-P2 with bit 8 of P1 clear, so at most 15
		// bits (0x7FFF) can be used.
		if (!isSelectFile() || fileId == null || !fileId.isShort()) {
			if (offset > 0x7fff) {
				throw new OperationNotSupported("read binary offset " + offset); //$NON-NLS-1$
			}
			return create(offset, length);
		}
		// In the short form P2 alone holds the offset, so only offsets 0 to 255 can be reached.
		if (offset > 0xff) {
			throw new OperationNotSupported("read binary with short file id at offset " //$NON-NLS-1$
					+ offset);
		}
		int sfi = fileId.getShortId() & 0x1f;
		// Setting bit 8 of P1 marks the short EF identifier. For example, short id 3 gives P1
		// 0x83.
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0x80 | sfi,
				offset, length, ISOCmdTools.isExtended(null, length));
		request.setLabel(getLabel() + " short id " + sfi + ", offset " //$NON-NLS-1$ //$NON-NLS-2$
				+ offset + ", length " + length); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU create(int offset, int length) {
		// A negative offset or one above 15 bits is rejected here. The other overloads report the
		// same limit as OperationNotSupported instead.
		if (offset < 0 || offset > 0x7fff) {
			throw new IllegalArgumentException("read binary offset " + offset); //$NON-NLS-1$
		}
		// Bit 8 of P1 must stay clear for the current EF. For example, offset 0x1234 gives P1 0x12
		// and P2 0x34.
		RequestAPDU request = new RequestAPDU(getCla(), INS,
				(offset >> 8) & 0x7f, offset & 0xff, length,
				ISOCmdTools.isExtended(null, length));
		request.setLabel(getLabel() + " current, offset " + offset //$NON-NLS-1$
				+ ", length " + length); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU create(int offsetHigh, int offsetLow, int length)
			throws OperationNotSupported {
		// The high byte is limited to 0x7F because bit 8 of P1 would switch to the short EF form.
		// Only the low 8 bits of offsetLow are used.
		if (offsetHigh < 0 || offsetHigh > 0x7f) {
			throw new OperationNotSupported("read binary offset high byte " //$NON-NLS-1$
					+ offsetHigh);
		}
		return create((offsetHigh << 8) | (offsetLow & 0xff), length);
	}

	@Override
	public Class getCommandType() {
		return ICmdReadBinary.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "read binary"; //$NON-NLS-1$
	}

	/**
	 * Whether a short file identifier is used to let READ BINARY select the EF.
	 */
	public boolean isSelectFile() {
		return selectFile;
	}

	public void setSelectFile(boolean selectFile) {
		this.selectFile = selectFile;
	}
}
