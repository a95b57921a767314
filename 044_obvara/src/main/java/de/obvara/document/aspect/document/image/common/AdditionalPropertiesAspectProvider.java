/*
 * Provides AdditionalPropertiesAspect for image documents. The document class comes from
 * ImageAspectProvider, and each call returns a new aspect built from the document without using
 * the arguments or reading any image data.
 */
package de.obvara.document.aspect.document.image.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

import org.springframework.beans.factory.annotation.Autowired;

public class AdditionalPropertiesAspectProvider extends ImageAspectProvider {

    public AdditionalPropertiesAspectProvider(@Autowired AdditionalPropertiesAspectType type) {
        super(type);
    }

    @Override
    public IAspect getAspect(IDocument document, IArgs args) {
        return new AdditionalPropertiesAspect(getType(), document);
    }
}
