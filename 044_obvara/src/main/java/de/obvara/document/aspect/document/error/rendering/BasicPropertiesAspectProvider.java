/*
 * Supplies basic properties for ErrorDocument instances. The rendering provider in this package
 * draws such a document as one single image, so the page count is fixed rather than read from the
 * document.
 */
package de.obvara.document.aspect.document.error.rendering;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.error.ErrorDocument;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;

public class BasicPropertiesAspectProvider extends CommonAspectProvider {

    public BasicPropertiesAspectProvider(@Autowired BasicPropertiesAspectType type) {
        super(type);
    }

    /**
     * Protected so that a subclass can fill in more properties. getAspect calls it once for each
     * new aspect.
     */
    protected void build(IDocument document, BasicPropertiesAspect aspect) {
        // an ErrorDocument always has exactly one page
        aspect.setPageCount(1);
    }

    @Override
    public IAspect getAspect(IDocument document, IArgs args) {
        BasicPropertiesAspect aspect = new BasicPropertiesAspect(getType(), document);
        build(document, aspect);
        return aspect;
    }

    /**
     * Matches ErrorDocument only, not IDocument in general.
     */
    @Override
    public Class<? extends IDocument> getDocumentClass() {
        return ErrorDocument.class;
    }

}
