/*
 * Defines the AVD document type for archive validation data. Documents are built either from an
 * in-memory ArchiveValidationData object or by parsing XML at a locator through
 * ArchiveValidationDataTools. Both paths end in createDocument, which returns null when there is
 * no data. No blank document can be created, and the name, base type, extension and MIME type are
 * fixed.
 */
package com.rentatix.document.tasp;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.tasp.ArchiveValidationData;
import de.obvara.security.method.tasp.ArchiveValidationDataTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.dom4j.DocumentException;

public class AVDDocumentType extends CommonDocumentType<AVDDocument, ArchiveValidationData> {

	public static final String BASE_TYPE = "AVD";
	
	public static final String ID = AVDDocumentType.class.getName();

	public static final IDocumentType INSTANCE = new AVDDocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AVDDocumentType() {
	}

	@Override
	protected AVDDocument basicCreateFromImpl(ILocator locator, Object implInstance) {
		// Any other input type leaves avd null, so the caller receives no document.
		ArchiveValidationData avd = null;
		if (implInstance instanceof ArchiveValidationData) {
			avd = (ArchiveValidationData) implInstance;
		}
		return createDocument(locator, avd);
	}

	@Override
	protected AVDDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		// The dom4j DocumentException from parsing is wrapped so callers only have to handle
		// IOException, as the method signature declares.
		try {
			ArchiveValidationData avd = ArchiveValidationDataTools.parseArchiveValidationData(locator);
			return createDocument(locator, avd);
		} catch (DocumentException e) {
			throw new IOException(e);
		}
	}

	@Override
	protected AVDDocument basicCreateNew(IArgs args) {
		// Creating a new empty AVD document is not offered and always yields null.
		return null;
	}

	/**
	 * A null avd is reported as a null document rather than as an exception.
	 */
	protected AVDDocument createDocument(ILocator locator, ArchiveValidationData avd) {
		if(avd == null){
			return null;
		}
		return new AVDDocument(this, locator, avd);
	}

	@Override
	protected String getBaseName(Object key) {
		return Msg.getString("AVDDocument.BaseName");
	}

	@Override
	protected String getBaseType(Object key) {
		return BASE_TYPE;
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "avd";
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/xml";
	}

	@Override
	public String getLabel() {
		return "AVD";
	}

}
