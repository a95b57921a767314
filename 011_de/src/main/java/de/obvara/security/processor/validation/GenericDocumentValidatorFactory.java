package de.obvara.security.processor.validation;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for {@link IDocumentValidator} implementations that uses all matching
 * {@link ISignatureContainerValidator} implementations to validate contained {@link ISignatureContainer} instances.
 */
public class GenericDocumentValidatorFactory extends CommonDocumentValidatorFactory {

	final static public String ID = GenericDocumentValidatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) throws ObjectCreationException {
		// The args are ignored; every validator gets this factory and the document only.
		return new GenericDocumentValidator(this, doc);
	}

}
