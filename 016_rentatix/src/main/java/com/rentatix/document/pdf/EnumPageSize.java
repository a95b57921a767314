package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

import java.util.Locale;

/**
 * The supported default page sizes.
 * 
 */
public class EnumPageSize extends EnumItem {
	private static IMessageBundle Msg = PACKAGE.Messages;
	// conversion factors
	final public static double MM_TO_DPI = 2.8346456692913384;
	/**
	 * One inch is 72 PDF units; MM_TO_DPI is 72 / 25.4, so 210 mm gives about 595 units.
	 */
	final public static double INCH_TO_DPI = (72);

	final public static EnumMeta META = EnumItem.getMeta(EnumPageSize.class);

	/**
	 * DIN A3 page format
	 */
	final public static EnumPageSize A3 = new EnumPageSize("a3", 841, 1190); //$NON-NLS-1$

	/**
	 * DIN A4 page format
	 */
	final public static EnumPageSize A4 = new EnumPageSize("a4", 595, 841); //$NON-NLS-1$

	/**
	 * DIN A5 page format
	 */
	final public static EnumPageSize A5 = new EnumPageSize("a5", 419, 595); //$NON-NLS-1$

	/**
	 * US legal page format
	 */
	final public static EnumPageSize Legal = new EnumPageSize("legal", 612, //$NON-NLS-1$
			1008);

	/**
	 * US letter page format
	 */
	final public static EnumPageSize Letter = new EnumPageSize("letter", 612, //$NON-NLS-1$
			792);

	/**
	 * US executive page format
	 */
	final public static EnumPageSize Executive = new EnumPageSize(
			"executive", 522, 756); //$NON-NLS-1$

	/**
	 * custom page format
	 */
	final public static EnumPageSize Custom = new EnumPageSize("custom", 0, //$NON-NLS-1$
			0);

	static {		
		// a reasonable default is the the users locale defaults
		if (Locale.getDefault() == Locale.US) {
			// Letter is the default only when the default locale is Locale.US itself, compared by
			// identity; every other locale gets A4.
			Letter.setDefault();
		} else {
			A4.setDefault();
		}
	}

	private int width;
	private int height;

	public EnumPageSize(String id, int width, int height) {
		// The label is looked up in the message bundle under "EnumPageSize.Label_" plus the id.
		this(id, Msg.getString("EnumPageSize.Label_" + id), width, height); //$NON-NLS-1$
	}

	public EnumPageSize(String id, String label, int width, int height) {
		super(id, label);
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
