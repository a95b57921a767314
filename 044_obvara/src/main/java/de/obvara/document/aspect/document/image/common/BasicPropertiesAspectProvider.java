/*
 * Fills a BasicPropertiesAspect for image documents with the number of images in the document's
 * underlying image container, counting each image as one page.
 */
package de.obvara.document.aspect.document.image.common;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.model.IDocument;
import com.rentatix.document.image.ImageDocument;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class BasicPropertiesAspectProvider extends ImageAspectProvider {

    public BasicPropertiesAspectProvider(@Autowired BasicPropertiesAspectType type) {
        super(type);
    }

    /**
     * The document is cast to ImageDocument, so a document of another type fails with
     * ClassCastException. The catch turns that into an InternalServerErrorException like any other
     * read error.
     */
    protected void build(IDocument document, BasicPropertiesAspect aspect) {
        try {
            IImageContainer imageContainer = ((ImageDocument) document).getImpl();
            // A document without a container reports zero pages instead of failing.
            if (imageContainer == null) {
                aspect.setPageCount(0);
            } else {
                aspect.setPageCount(imageContainer.getImageCount());
            }
        } catch (Exception ex) {
            throw new InternalServerErrorException("error reading image document", ex); //$NON-NLS-1$
        }
    }

    @Override
    public IAspect getAspect(IDocument document, IArgs args) {
        BasicPropertiesAspect aspect = new BasicPropertiesAspect(getType(), document);
        build(document, aspect);
        return aspect;
    }

}
