// Stand-in for the XMP library class org.cyvitro.xmp.pdfa.XMPSchemaPDFAId (served by no
// registry): the PDF/A identification schema (pdfaid:part, pdfaid:conformance).
package org.cyvitro.xmp.pdfa;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

/**
 * The PDF/A identification schema.
 */
public class XMPSchemaPDFAId extends XMPSchema {

	public static final String NAMESPACE = "http://www.aiim.org/pdfa/ns/id/"; //$NON-NLS-1$

	public static final String PREFIX = "pdfaid"; //$NON-NLS-1$

	public XMPSchemaPDFAId(Element element, String prefix) {
		super(element, prefix);
	}

	public XMPSchemaPDFAId(XMPMetadata parent) {
		super(parent, PREFIX, NAMESPACE);
	}

	public String getConformance() {
		return getTextProperty(prefix + ":conformance"); //$NON-NLS-1$
	}

	public String getPart() {
		return getTextProperty(prefix + ":part"); //$NON-NLS-1$
	}

	@Override
	protected List<String> getPropertyNames() {
		return Arrays.asList(prefix + ":part", prefix + ":conformance", prefix + ":amd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void setConformance(String conformance) {
		setTextProperty(prefix + ":conformance", conformance); //$NON-NLS-1$
	}

	public void setPart(String part) {
		setTextProperty(prefix + ":part", part); //$NON-NLS-1$
	}
}
