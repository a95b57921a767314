package de.obvara.tools.swt;

/**
 * Texts shared by the SWT user interfaces.
 */
public class CommonMessages {

	/**
	 * Shown in a choice for "nothing selected".
	 */
	public static String NoSelection = PACKAGE.Messages.getString("CommonMessages.NoSelection"); //$NON-NLS-1$

	/**
	 * Holds only static texts, so it is never instantiated.
	 */
	private CommonMessages() {
	}
}
