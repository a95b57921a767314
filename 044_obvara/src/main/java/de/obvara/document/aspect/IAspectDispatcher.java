/*
 * Declares the one lookup that gives a document's aspect of a given type; AspectEnvironment
 * implements it.
 */
package de.obvara.document.aspect;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The registry for {@link IAspect} objects.
 * 
 */
public interface IAspectDispatcher {

	IAspect getAspect(IAspectType type, IDocument document, IArgs args)
			throws ObjectCreationException;

}
