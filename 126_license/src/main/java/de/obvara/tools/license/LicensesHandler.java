/*
 * Drives a SAX parse of a license document and gathers its result. It starts from a
 * LicensesDocumentHandler, collects the licenses passed to addLicense in arrival order, and names
 * the elements and attributes the element handlers match. LicenseTools.loadLicense creates a fresh
 * handler for each parse and returns getLicenses afterwards.
 */
package de.obvara.tools.license;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXContextBasedHandler;

import java.util.ArrayList;
import java.util.List;

public class LicensesHandler extends SAXContextBasedHandler {

	public static final String ATTR_KEY = "key";

	public static final String ATTR_QUANTITY = "quantity";

	public static final String ATTR_OWNER = "owner";

	public static final String ATTR_PRODUCTVERSION = "productversion";

	public static final String ATTR_PRODUCTID = "productid";

	public static final String ATTR_VALIDTO = "validto";

	public static final String ATTR_VALIDFROM = "validfrom";

	public static final String ATTR_TYPE = "type";

	public static final String ELEM_LICENSE = "license";

	public static final String ELEM_PROPERTY = "property";

	/**
	 * The default document encoding, <code>UTF-8</code>.
	 */
	public static final String ENCODING = "UTF-8";

	public static final String ELEM_LICENSES = "licenses";

	private List<License> licenses = new ArrayList<License>(2);

	public LicensesHandler() {
		super();
	}

	public void addLicense(License theLicense) {
		licenses.add(theLicense);
	}

	public ISAXElementHandler getDefaultDocumentElement() {
		return new LicensesDocumentHandler();
	}

	public List<License> getLicenses() {
		// Returns the internal list itself, so callers see and can change the collected licenses.
		return licenses;
	}

	/**
	 * Left empty: no document locations are recorded.
	 */
	protected void markEndLocation(ISAXElementHandler documentHandler) {
	}

	protected void markStartLocation(ISAXElementHandler documentHandler) {
	}

}
