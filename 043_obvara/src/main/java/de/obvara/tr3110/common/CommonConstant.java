/*
 * Holds card file identifiers as four-digit hexadecimal strings.
 */
package de.obvara.tr3110.common;

public class CommonConstant {

	final public static String EF_CardAccess = "011C";

	final public static String EF_CardSecurity = "011D";

	final public static String EF_ChipSecurity = "011B";

	private CommonConstant() {
		super();
	}
}
