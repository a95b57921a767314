package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;

/**
 * default ISO/IEC 7816-9 CREATE FILE command (INS E0, P1 P2 00 00) with an
 * FCP template (0x62) as data: file descriptor (0x82), file identifier
 * (0x83), size (0x80) and security attributes, plus the life cycle status
 * (0x8A) "operational state (activated)" for files that shall be selectable
 * right away.
 */
public class ISOCmdCreate extends AbstractCmd implements ICmdCreate {

	/**
	 * Life cycle status "operational state (activated)".
	 */
	public static final int LCS_ACTIVATED = 0x05;

	/**
	 * Life cycle status "creation state".
	 */
	public static final int LCS_CREATION = 0x01;

	public ISOCmdCreate() {
		super();
	}

	/**
	 * This wraps the content in the FCP template 0x62. For example, 10 content bytes give 62 0A
	 * followed by the 10 bytes.
	 */
	protected RequestAPDU createFcp(byte[] fcpContent, String label) {
		byte[] data = ISOCmdTools.tlv(0x62, fcpContent);
		RequestAPDU request = new RequestAPDU(getCla(), INS, 0, 0, data,
				ISOCmdTools.isExtended(data, -1));
		request.setLabel(getLabel() + " " + label); //$NON-NLS-1$
		return request;
	}

	@Override
	public RequestAPDU createCreateDirectory(CardFileId fileId,
			boolean selectable) {
		// 0x38 is the file descriptor byte for a DF. A DF gets no size and no security attributes
		// here.
		byte[] content = ISOCmdTools.concat( //
				ISOCmdTools.tlv(0x82, new byte[] { 0x38 }), //
				ISOCmdTools.tlv(0x83, fileId.getBytes()), //
				lifeCycle(selectable));
		return createFcp(content, "DF " + fileId); //$NON-NLS-1$
	}

	@Override
	public RequestAPDU createCreateFileTransparent(CardFileId fileId,
			boolean selectable, int size, AccessConditions conditions) {
		// 0x01 is the descriptor for a transparent working EF. The size is written as two bytes,
		// so 300 gives 80 02 01 2C and only the low 16 bits of size count.
		byte[] content = ISOCmdTools.concat( //
				ISOCmdTools.tlv(0x82, new byte[] { 0x01 }), //
				ISOCmdTools.tlv(0x83, fileId.getBytes()), //
				ISOCmdTools.tlv(0x80, new byte[] { (byte) (size >> 8), (byte) size }), //
				conditions == null ? null : conditions.getEncoded(), //
				lifeCycle(selectable));
		return createFcp(content, "EF " + fileId + ", size " + size); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Class getCommandType() {
		return ICmdCreate.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "create file"; //$NON-NLS-1$
	}

	/**
	 * When the file is not selectable, this returns null so that concat leaves out the 0x8A object
	 * and the card keeps its default life cycle state.
	 */
	protected byte[] lifeCycle(boolean selectable) {
		if (!selectable) {
			return null;
		}
		return ISOCmdTools.tlv(0x8A, new byte[] { LCS_ACTIVATED });
	}
}
