/*
 * Defines the document type for RFC 3161 time-stamp responses. It builds RFC3161Document instances
 * from an in-memory CMS, from a CMSSignature that holds one, or by parsing the CMS read from a
 * locator. Every creation path ends in createDocument, which returns null when no CMS is
 * available. basicCreateNew returns null, so no blank document of this type can be made. The base
 * type, extension and MIME type are fixed strings, and the display name comes from the package
 * message bundle.
 */
package com.rentatix.document.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

public class RFC3161DocumentType extends
		CommonDocumentType<RFC3161Document, CMS> {

	public static final String BASE_TYPE = "RFC3161";
	
	public static final String ID = RFC3161DocumentType.class.getName();

	/**
	 * Single shared instance, created when the class is loaded.
	 */
	public static final IDocumentType INSTANCE = new RFC3161DocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected RFC3161Document basicCreateFromImpl(ILocator locator,
			Object implInstance) {
		CMS cms = null;
		if (implInstance instanceof CMS) {
			cms = (CMS) implInstance;
		}
		// A CMSSignature input is unwrapped to its CMS; any other type leaves cms null and
		// yields no document.
		if (implInstance instanceof CMSSignature) {
			cms = ((CMSSignature) implInstance).getCMS();
		}
		return createDocument(locator, cms);
	}

	@Override
	protected RFC3161Document basicCreateFromLocator(ILocator locator,
			IArgs args) throws IOException {
		// The same locator goes to the parser and to the document, so the document keeps the place
		// it was read from.
		CMS avd = CMS.createFromLocator(locator);
		return createDocument(locator, avd);
	}

	@Override
	protected RFC3161Document basicCreateNew(IArgs args) {
		return null;
	}

	/**
	 * Shared end point of both creation paths: a null CMS means the input was unusable and is
	 * reported as a null document, not as an exception.
	 */
	protected RFC3161Document createDocument(ILocator locator, CMS cms) {
		if (cms == null) {
			return null;
		}
		return new RFC3161Document(this, locator, cms);
	}

	@Override
	protected String getBaseName(Object key) {
		return Msg.getString("RFC3161Document.BaseName");
	}

	@Override
	protected String getBaseType(Object key) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "tsr";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/timestamp";
	}

	@Override
	public String getLabel() {
		return "RFC3161";
	}

}
