package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;

/**
 * default ISO/IEC 7816-4 CHANGE REFERENCE DATA command (INS 24), P2 the
 * reference.
 * <ul>
 * <li>P1 00: the data holds the current reference data followed by the new
 * one (verification within the command).</li>
 * <li>P1 01: the data holds only the new reference data, the current one was
 * verified before (explicit mode).</li>
 * </ul>
 */
public class ISOCmdChangeReferenceData extends AbstractCmd implements
		ICmdChangeReferenceData {

	/**
	 * This is only a capability flag for callers; the create methods do not read it.
	 */
	private boolean explicitModeSupported = true;

	public ISOCmdChangeReferenceData() {
		super();
	}

	/**
	 * This only sends the new reference data (explicit mode), whatever isExplicitModeSupported
	 * reports; the caller must have verified the current data before.
	 */
	@Override
	public RequestAPDU create(int reference, byte[] newData) {
		RequestAPDU request = new RequestAPDU(getCla(), INS,
				MODE_VERIFY_EXPLICIT, reference, newData, false);
		request.setLabel(getLabel() + " " + reference); //$NON-NLS-1$
		// The APDU carries reference data such as a PIN, so it is marked as sensitive content.
		request.setSensitiveContent(true);
		return request;
	}

	@Override
	public RequestAPDU create(int reference, byte[] oldData, byte[] newData) {
		// The current data comes first, then the new data. A null part adds nothing, so a null
		// oldData sends only newData.
		byte[] data = ISOCmdTools.concat(oldData, newData);
		// This is always a short APDU, so old plus new data must fit into 255 bytes.
		RequestAPDU request = new RequestAPDU(getCla(), INS,
				MODE_VERIFY_IMPLICIT, reference, data, false);
		request.setLabel(getLabel() + " " + reference); //$NON-NLS-1$
		request.setSensitiveContent(true);
		return request;
	}

	@Override
	public Class getCommandType() {
		return ICmdChangeReferenceData.class;
	}

	@Override
	public int getIns() {
		return INS;
	}

	@Override
	public String getLabel() {
		return "change reference data"; //$NON-NLS-1$
	}

	/**
	 * Whether the card accepts the new reference data alone after a separate
	 * VERIFY (P1 01); default true.
	 */
	@Override
	public boolean isExplicitModeSupported() {
		return explicitModeSupported;
	}

	public void setExplicitModeSupported(boolean explicitModeSupported) {
		this.explicitModeSupported = explicitModeSupported;
	}
}
