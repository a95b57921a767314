/*
 * Defines the three PageMode values a document catalog can hold as enumeration items, with UseNone
 * as the default.
 */
package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Possible values for the Document Catalog PageMode Attribute
 * 
 */
public class EnumPageMode extends EnumItem {
	final public static EnumMeta META = EnumItem.getMeta(EnumPageMode.class);

	final public static EnumPageMode UseNone = new EnumPageMode("UseNone"); //$NON-NLS-1$
	final public static EnumPageMode UseOutlines = new EnumPageMode(
			"UseOutlines"); //$NON-NLS-1$
	final public static EnumPageMode UseThumbs = new EnumPageMode("UseThumbs"); //$NON-NLS-1$

	static {
		// Runs after the three constants are built, so UseNone is already set when it is marked as
		// the default.
		UseNone.setDefault();
	}

	public EnumPageMode(String id) {
		super(id);
	}

}
