/*
 * Creates PKCS7DocumentSigner processors and reports which signature formats a CMS container
 * builder exists for. The document is handed over as a PKCS7Document when it adapts to one,
 * otherwise as given.
 */
package de.obvara.security.document.type.pkcs7.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.pkcs7.PKCS7Document;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilder;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A processor factory to generate {@link PKCS7DocumentSigner} processors.
 */
public class PKCS7DocumentSignerFactory extends CommonDocumentSignerFactory {

	/**
	 * The unique id of this factory.
	 */
	public static final String ID = PKCS7DocumentSignerFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7DocumentSignerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		// The signature format in the args is checked before any signer is created.
		checkSignatureFormat(args);
		// A null result means the document has no PKCS7Document adapter, so the original document
		// is kept.
		PKCS7Document pkcs7Doc = AdapterTools.getAdapter(doc,
				PKCS7Document.class, null);
		if (pkcs7Doc != null) {
			doc = pkcs7Doc;
		}
		return new PKCS7DocumentSigner(this, doc);
	}

	/**
	 * A format counts as supported when a builder factory is found for it. A creation failure
	 * counts as not supported rather than as an error.
	 */
	public boolean supports(String format) {
		try {
			return CMSSignatureContainerBuilder.getFactory(format) != null;
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
