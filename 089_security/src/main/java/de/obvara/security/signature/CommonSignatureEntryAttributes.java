package de.obvara.security.signature;

import de.obvara.tools.attribute.Attribute;

/**
 * These are commonly supported attributes of an {@link ISignatureEntry}
 * instance.
 */
public class CommonSignatureEntryAttributes {

	/**
	 * A {@link String} holding the id of the XML signature value of this
	 * {@link ISignatureContainerEntry}.
	 */
	public static final Attribute XML_SIGNATUREVALUE_ID = new Attribute(
			"xmlSignatureValueId"); //$NON-NLS-1$

	/**
	 * A {@link String} identifying an XML element tree by an XPath expression.
	 * 
	 * It identifies the XML element which carries a signature for this
	 * {@link ISignatureContainerEntry}.
	 */
	public static final Attribute XML_SIGNATUREELEMENT_XPATH = new Attribute(
			"xmlSignatureElementXPath"); //$NON-NLS-1$

	/**
	 * A {@link Long} identifying the offset inside the
	 * {@link ISignatureContainer} where the signature is placed.
	 * 
	 */
	public static final Attribute BINARY_SIGNATURE_OFFSET = new Attribute(
			"binarySignatureOffset"); //$NON-NLS-1$

	/**
	 * A {@link String} identifying the name of an existing PDF signature field
	 * to "resign".
	 * 
	 */
	public static final Attribute PDF_SIGNATUREFIELDNAME = new Attribute(
			"pdfSignatureFieldName"); //$NON-NLS-1$

	/**
	 * A {@link Boolean} identifying whether a signature is visible as a
	 * signature image.
	 * 
	 */
	public static final Attribute PDF_SIGNATUREVISIBLE = new Attribute(
			"pdfSignatureVisible"); //$NON-NLS-1$

	public static String getPDFFieldName(ISignatureEntry entry) {
		return (String) entry.getAttribute(PDF_SIGNATUREFIELDNAME);
	}

	public static String getXMLSignatureElementXPath(ISignatureEntry entry) {
		return (String) entry.getAttribute(XML_SIGNATUREELEMENT_XPATH);
	}

	public static String getXMLSignatureValueId(ISignatureEntry entry) {
		return (String) entry.getAttribute(XML_SIGNATUREVALUE_ID);
	}

	/**
	 * A missing attribute counts as not visible.
	 */
	public static boolean isPDFSignatureVisible(ISignatureEntry signatureEntry) {
		Boolean attribute = (Boolean) signatureEntry
				.getAttribute(PDF_SIGNATUREVISIBLE);
		if (attribute == null) {
			return false;
		}
		return attribute.booleanValue();
	}

	/**
	 * Returns the previously stored field name, or null if none was set.
	 */
	public static String setPDFFieldName(ISignatureEntry entry,
			String fieldname) {
		return (String) entry.setAttribute(PDF_SIGNATUREFIELDNAME, fieldname);
	}

	/**
	 * Returns the previous flag. Null, meaning previously unset, is reported as false, so the
	 * result does not distinguish unset from false.
	 */
	public static boolean setPDFSignatureVisible(
			ISignatureEntry signatureEntry, boolean flag) {
		Boolean attribute = (Boolean) signatureEntry.setAttribute(
				PDF_SIGNATUREVISIBLE, flag);
		if (attribute == null) {
			return false;
		}
		return attribute.booleanValue();
	}

	public static String setXMLSignatureElementXPath(ISignatureEntry entry,
			String xpath) {
		return (String) entry.setAttribute(XML_SIGNATUREELEMENT_XPATH, xpath);
	}

	public static String setXMLSignatureValueId(ISignatureEntry entry,
			String valueId) {
		return (String) entry.setAttribute(XML_SIGNATUREVALUE_ID, valueId);
	}

	private CommonSignatureEntryAttributes() {
	}

}
