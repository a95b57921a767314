/*
 * Overrides the PSO decipher request for this OS.
 */
package de.obvara.security.smartcard.os.seccos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCmdPerformSecurityOperation;

/**
 * A class for the ISO "PSO" command.
 * 
 */
public class CmdPerformSecurityOperation extends ISOCmdPerformSecurityOperation {

	/**
	 * Prefixes the padding indicator to the whole cryptogram and sends the result as data with INS
	 * 0x2A, P1 0x80 and P2 0x86.
	 */
	public RequestAPDU createDecipher(byte[] cryptogram,
			int paddingIndicator, int keyByteSize) {
		// prefix the padding indicator
		cryptogram = decipherAddPaddingIndicator(cryptogram, 0, cryptogram.length,
				paddingIndicator);
		// The reassigned cryptogram, now including the indicator, becomes the request data.
		RequestAPDU request = new RequestAPDU(getCla(), 0x2A, 0x80,
				0x86, cryptogram, 0, false);
		request.setLabel(getLabel() + " decipher"); //$NON-NLS-1$
		return request;
	}

}
