/*
 * Base for the image providers. Each of them reports ImageDocument as its document class, while
 * the subclasses supply the aspect itself.
 */
package de.obvara.document.aspect.document.image.common;

import de.obvara.document.aspect.common.CommonAspectProvider;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;
import com.rentatix.document.image.ImageDocument;

public abstract class ImageAspectProvider extends CommonAspectProvider {

    protected ImageAspectProvider(CommonAspectType type) {
        super(type);
    }

    @Override
    public Class<? extends IDocument> getDocumentClass() {
        return ImageDocument.class;
    }
}
