/*
 * Printer aspect type whose ID is its fully qualified class name; the constructor is protected.
 */
package de.obvara.documents.aspect.type.printer;

import de.obvara.document.aspect.common.CommonAspectType;

public class PrinterAspectType extends CommonAspectType {
	public static final String ID = PrinterAspectType.class.getName();

	@SuppressWarnings("unused")
	protected PrinterAspectType() {
	}
}
