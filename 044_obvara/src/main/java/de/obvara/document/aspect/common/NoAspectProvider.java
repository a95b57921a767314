/*
 * Fallback provider whose document class is the base IDocument. It returns an empty NoAspect bound
 * to the document and ignores the arguments.
 */
package de.obvara.document.aspect.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.NoAspect;
import de.obvara.document.aspect.type.common.NoAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;

public class NoAspectProvider extends CommonAspectProvider {

    public NoAspectProvider(@Autowired NoAspectType type) {
        super(type);
    }

    /**
     * A new aspect is built on each call, and nothing is cached.
     */
    @Override
    public IAspect getAspect(IDocument document, IArgs args) {
        return new NoAspect(getType(), document);
    }

    @Override
    public Class<? extends IDocument> getDocumentClass() {
        return IDocument.class;
    }
}
