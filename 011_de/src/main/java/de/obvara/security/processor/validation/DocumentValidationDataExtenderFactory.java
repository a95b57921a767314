/*
 * Factory creating a DocumentValidationDataExtender for the given document; the extra arguments
 * are not used at creation.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentValidationDataExtenderFactory extends
		CommonDocumentProcessorFactory {

	/**
	 * The fully qualified class name serves as the factory id.
	 */
	public static final String ID = DocumentValidationDataExtenderFactory.class
			.getName();

	public DocumentValidationDataExtenderFactory() {
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args)
			throws ObjectCreationException {
		// The extender reads its arguments later through getArgs, not here.
		return new DocumentValidationDataExtender(this, doc);
	}

}
