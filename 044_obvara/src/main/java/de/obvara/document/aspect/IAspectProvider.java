/*
 * Makes aspects of one type for one document class; AspectEnvironment registers each provider
 * under that class and type.
 */
package de.obvara.document.aspect;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public interface IAspectProvider<T extends IDocument> {

	IAspect getAspect(T document, IArgs args) throws ObjectCreationException;

	Class<T> getDocumentClass();

	IAspectType getType();

}
