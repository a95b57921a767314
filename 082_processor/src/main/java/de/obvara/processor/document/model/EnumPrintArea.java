/*
 * Enumerates three print areas, paper, printer and user; each isX test compares by identity
 * against its shared constant.
 */
package de.obvara.processor.document.model;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumPrintArea extends EnumItem {

	static public final EnumMeta META = getMeta(EnumPrintArea.class);

	public static final EnumPrintArea PAPER = new EnumPrintArea("paper");

	public static final EnumPrintArea PRINTER = new EnumPrintArea("printer");

	public static final EnumPrintArea USER = new EnumPrintArea("user");
	static {
		// Runs after all three constants exist and makes PRINTER the default item.
		PRINTER.setDefault();
	}

	protected EnumPrintArea(String aName) {
		super(aName);
	}

	/**
	 * @see #PAPER
	 */
	public boolean isPaper() {
		return this == PAPER;
	}

	/**
	 * @see #PRINTER
	 */
	public boolean isPrinter() {
		return this == PRINTER;
	}

	/**
	 * @see #USER
	 */
	public boolean isUser() {
		return this == USER;
	}

}
