/*
 * Supplies validation aspects for image documents. getAspect ignores its arguments and returns a
 * new ValidationAspect bound to this provider's type and the document, without reading the
 * document.
 */
package de.obvara.document.aspect.document.image.validation;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.image.common.ImageAspectProvider;
import de.obvara.document.aspect.type.validation.ValidationAspect;
import de.obvara.document.aspect.type.validation.ValidationAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;

public class ValidationAspectProvider extends ImageAspectProvider {

	public ValidationAspectProvider(@Autowired ValidationAspectType type) {
		super(type);
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		return new ValidationAspect(getType(), document);
	}

}
