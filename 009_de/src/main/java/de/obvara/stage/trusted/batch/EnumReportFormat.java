package de.obvara.stage.trusted.batch;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The format of the validation report written by the batch validation.
 */
public class EnumReportFormat extends EnumItem {

	/**
	 * The {@link EnumMeta} class instance for {@link EnumReportFormat}.
	 */
	final static public EnumMeta META = getMeta(EnumReportFormat.class);

	final static public EnumReportFormat HTML = new EnumReportFormat("html");

	final static public EnumReportFormat PDF = new EnumReportFormat("pdf");

	static {
		// Marks PDF as the default item; the dialog likewise treats every value other than HTML as
		// PDF.
		PDF.setDefault();
	}

	public EnumReportFormat(String id) {
		super(id);
	}

}
