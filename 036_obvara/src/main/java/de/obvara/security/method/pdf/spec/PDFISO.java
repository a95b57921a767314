/*
 * Holds a constant naming a PDF standard, described through the Specification annotation.
 */
package de.obvara.security.method.pdf.spec;

import de.obvara.tools.documentation.Specification;

public final class PDFISO {

	public PDFISO() {
		//
	}

	@Specification(title = "ISO 31000", //
			description = "PDF 1.7 ISO standard", //
			link = "")
	final public static String SPEC = "ISO 31000";

}
