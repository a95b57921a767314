package de.obvara.security.smartcard.os.acos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;

/**
 * The ISO standard defined "perform security operation" command.
 * 
 * This class might be customized for card specific operations.
 */
public class CmdPerformSecurityOperation extends ISOCmdPerformSecurityOperation {

	public static final int PSO_PUT_HASH = 0x81;

	/**
	 * Create a new request APDU encoding an "upload hash" to card.
	 * 
	 * @param digest
	 *            the hash value to upload
	 * @return The generated request APDU instance.
	 */
	public RequestAPDU createHashUpload(byte[] digest) {
		// P1 0x90 with P2 0x81 (PSO_PUT_HASH) forms the PSO variant used to put a digest on the
		// card before signing.
		int p1 = 0x90;
		RequestAPDU request = new RequestAPDU(getCla(), 0x2A, p1,
				PSO_PUT_HASH, digest, false);
		request.setLabel(getLabel() + " hash upload");
		return request;
	}
}
