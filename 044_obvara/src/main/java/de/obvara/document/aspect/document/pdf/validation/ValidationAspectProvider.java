/*
 * Builds a validation aspect for a PDF document by wrapping the document as a signed document,
 * validating it, and attaching its resulting state to the aspect as an SNDocument node. Each
 * getAspect call creates a new aspect and runs validation again. The incoming args are not passed
 * on to validation.
 */
package de.obvara.document.aspect.document.pdf.validation;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.pdf.common.PDFAspectProvider;
import de.obvara.document.aspect.type.validation.ValidationAspect;
import de.obvara.document.aspect.type.validation.ValidationAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.validation.node.SNDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This {@link PDFAspectProvider} calculates {@link ValidationAspect}s for pdf documents.
 */
public class ValidationAspectProvider extends PDFAspectProvider {

	public ValidationAspectProvider(@Autowired ValidationAspectType type) {
		super(type);
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args)
			throws ObjectCreationException {

		ValidationAspect aspect = new ValidationAspect(getType(), document);
		ISignedDocument signedDocument = SignedDocument.getSignedDocument(document);
		// getState is read only after validate has run with a fresh Args.create() set, so the
		// state wrapped below is taken after this run.
		signedDocument.validate(Args.create());
		IVSDocument stateDocument = signedDocument.getState();
		SNDocument nodeDocument = new SNDocument(stateDocument);
		aspect.setStateNode(nodeDocument);

		return aspect;
	}

}
