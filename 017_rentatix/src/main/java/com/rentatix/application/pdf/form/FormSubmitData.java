/*
 * Holds the parameters of a form submission as public fields that the caller sets directly;
 * getSubmitFormat derives the format to use from them.
 */
package com.rentatix.application.pdf.form;

import java.util.List;

/**
 * Submit parameters of a form.
 * 
 */
public class FormSubmitData {
	/**
	 * getSubmitFormat returns XFDF, XDP and XFD only when they are given through submitAs; the
	 * flags alone map to PDF, XML, FDF or HTML.
	 */
	public static final String SUBMIT_FORMAT_FDF = "FDF";
	public static final String SUBMIT_FORMAT_XFDF = "XFDF";
	public static final String SUBMIT_FORMAT_HTML = "HTML";
	public static final String SUBMIT_FORMAT_XDP = "XDP";
	public static final String SUBMIT_FORMAT_XML = "XML";
	public static final String SUBMIT_FORMAT_XFD = "XFD";
	public static final String SUBMIT_FORMAT_PDF = "PDF";

	/**
	 * Defaults to true, while every other flag starts false and every reference starts null.
	 */
	public boolean useWebBrowser = true;

	public boolean exclNonUserAnnots;
	public boolean exclFKey;
	public boolean embedForm;
	public boolean xml;
	public boolean incrChanges;
	public boolean pdf;
	public boolean canonical;
	public boolean exclude;
	public boolean get;
	public boolean submitCoordinates;
	public boolean empty;
	public boolean fdf;
	public boolean annotations;
	public boolean inclNMKey;
	public List fields;
	public String url;
	public String usageRights;
	public String permID;
	public String instID;
	public String charset;
	public List packets;

	public String submitAs;

	/**
	 * @return One of the SUBMIT_FORMAT_xxx formats.
	 */
	public String getSubmitFormat() {
		// An explicit submitAs wins over the flags. Otherwise pdf is checked before xml and fdf,
		// so setting both pdf and fdf yields PDF, and with no flag set the result is HTML.
		if (submitAs != null) {
			return submitAs;
		}
		if (pdf) {
			return SUBMIT_FORMAT_PDF;
		}
		if (xml) {
			return SUBMIT_FORMAT_XML;
		}
		if (fdf) {
			return SUBMIT_FORMAT_FDF;
		}
		return SUBMIT_FORMAT_HTML;
	}

	public Object oXML;
	public Object oJavaScript;
	public String password;

}
