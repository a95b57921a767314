/*
 * ISO select command whose getLE returns 0x00 both for result type 12 and for every other result
 * type.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;

public class JcopCmdSelect extends ISOCmdSelect {

	public JcopCmdSelect() {
		super();
	}

	@Override
	public int getLE(int resultType) {
		if (resultType == 12) {
			return 0x00;
		} else {
			return 0x00;
		}
	}

}
