/*
 * Specializes the library's generic Location for PDF pages and passes the location support context
 * straight to its superclass.
 */
package com.rentatix.application.pdf.location;

import de.obvara.document.location.ILocationSupport;
import de.obvara.document.location.Location;
import de.obvara.pdf.pd.PDPage;

public class PDFLocation extends Location<PDPage> {

	public PDFLocation(ILocationSupport context) {
		super(context);
	}

}
