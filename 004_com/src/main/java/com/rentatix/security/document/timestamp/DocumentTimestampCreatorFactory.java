package com.rentatix.security.document.timestamp;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.DocumentDispatchingFactory;
import de.obvara.tools.message.IMessageBundle;

/**
 * Implementation of the {@link IDocumentTimestampCreatorFactory}
 * interface which uses the document to determine concrete factories that support
 * creating.
 * 
 */
public class DocumentTimestampCreatorFactory extends DocumentDispatchingFactory
		implements IDocumentTimestampCreatorFactory {

	/**
	 * The fully qualified class name serves as the registration id.
	 */
	public static final String ID = DocumentTimestampCreatorFactory.class
			.getName();

	/**
	 * Method name used by the dispatching base to find per-document-type factories.
	 */
	public static final String METHOD_TIMESTAMPCREATOR = "TimestampCreator"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Constructor for DocumentTimestampCreatorFactory
	 */
	public DocumentTimestampCreatorFactory() {
		super();
	}

	protected String getMethodName() {
		return METHOD_TIMESTAMPCREATOR;
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		// Always reports no support, so this dispatcher never claims a document type itself.
		return false;
	}
}
