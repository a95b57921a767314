/*
 * Defines the two parser modes, STRICT and LENIENT, as enumeration items, together with the
 * enumeration metadata used by the import page and the importer factory.
 */
package com.rentatix.pdf.exchange.xhtml;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class EnumParserMode extends EnumItem {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static EnumParserMode STRICT = new EnumParserMode("strict"); //$NON-NLS-1$

	public final static EnumParserMode LENIENT = new EnumParserMode("lenient"); //$NON-NLS-1$

	public static final EnumMeta META = getMeta(EnumParserMode.class);

	static {
	        // Static initializers run in textual order, so both constants exist before LENIENT is
	        // marked as the default.
	        EnumParserMode.LENIENT.setDefault();
	}

	protected EnumParserMode(String id) {
	        super(id);
	}
}
