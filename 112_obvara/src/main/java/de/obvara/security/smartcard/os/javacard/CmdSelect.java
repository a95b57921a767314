package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;

/**
 * Select command whose default result type is 12, which this class sends without an LE.
 */
public class CmdSelect extends ISOCmdSelect {

	public CmdSelect() {
		setDefaultResultType(12);
		setSelectUsingAny(true);
	}

	@Override
	public int getLE(int resultType) {
		// result type 12 expects no response data, so no LE is sent
		if (resultType == 12) {
			return -1;
		}
		// Every other result type requests at most 0x7F response bytes.
		return 0x7F;
	}

}
