package com.rentatix.document.ers;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

/**
 * The document type for RFC 4998 evidence record (CMS)
 */
public class ERSDocumentType extends CommonDocumentType<ERSDocument, EvidenceRecord> {

	public static final String BASE_TYPE = "ERS"; //$NON-NLS-1$

	public static final String ID = ERSDocumentType.class.getName();

	public static final IDocumentType INSTANCE = new ERSDocumentType();

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Content that is not an EvidenceRecord yields a null record, so createDocument returns null
	 * instead of failing.
	 */
	@SuppressWarnings("resource")
	@Override
	protected ERSDocument basicCreateFromImpl(ILocator locator, Object content) {
		EvidenceRecord ersDocument = null;
		if (content instanceof EvidenceRecord) {
			ersDocument = (EvidenceRecord) content;
		}
		return createDocument(locator, ersDocument);
	}

	@Override
	protected ERSDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		// A load failure propagates as IOException; a null record still yields no document.
		return createDocument(locator, EvidenceRecord.load(locator));
	}

	@Override
	protected ERSDocument basicCreateNew(IArgs args) {
		// Evidence records cannot be created empty, so a new document is never offered for this
		// type.
		return null;
	}

	/**
	 * Create the corresponding document with underlying {@link EvidenceRecord}
	 * or return <code>null</code> for failure.
	 *
	 * @param locator the backing locator of the document
	 * @param evidenceRecord the evidence record to be encapsulated
	 */
	protected ERSDocument createDocument(ILocator locator, EvidenceRecord evidenceRecord) {
		// Null content means no document, and callers must handle the null result.
		if (evidenceRecord == null) {
			return null;
		}
		return new ERSDocument(this, locator, evidenceRecord);
	}

	protected String getBaseName(Object args) {
		return Msg.getString("ERSDocument.BaseName"); //$NON-NLS-1$
	}

	protected String getBaseType(Object args) {
		return BASE_TYPE;
	}

	protected String getDefaultDefaultExtension() {
		return "ers"; //$NON-NLS-1$
	}

	/**
	 * Used as the default mime type when no other is configured for this type.
	 */
	protected String getDefaultDefaultMimeType() {
		return "application/rfc4998"; //$NON-NLS-1$
	}

	public String getLabel() {
		return "ERS"; //$NON-NLS-1$
	}

}
