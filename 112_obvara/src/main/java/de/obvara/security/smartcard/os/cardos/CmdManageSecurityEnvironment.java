package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdManageSecurityEnvironment;

/**
 * The ISO standard defined "manage security environment" command.
 * 
 * This class is customized for card specific operations.
 */
public class CmdManageSecurityEnvironment extends
		ISOCmdManageSecurityEnvironment {

	/**
	 * Card OS uses restore code 3, and set code 1 whatever the extAuthOrVerification flag.
	 */
	public static final int CARDOS_RESTORE = 3;

	@Override
	protected int getRestoreCode() {
		return CARDOS_RESTORE;
	}

	@Override
	public int getSetCode(boolean extAuthOrVerification) {
		return 1;
	}

}
