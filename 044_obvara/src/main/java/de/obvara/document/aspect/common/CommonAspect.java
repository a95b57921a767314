/*
 * Abstract base for aspects. It keeps the aspect type and the owning document given at
 * construction, both final, and leaves the MIME type of the content to each subclass.
 */
package de.obvara.document.aspect.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.model.IDocument;
import de.obvara.tools.content.IMimeTypeSupport;

public abstract class CommonAspect implements IAspect, IMimeTypeSupport {

    /**
     * Excluded from JSON so that serializing an aspect does not also serialize its document.
     */
    @JsonIgnore
    private final IDocument document;

    private final CommonAspectType type;

    protected CommonAspect(CommonAspectType type, IDocument document) {
        this.type = type;
        this.document = document;
    }

    /**
     * @return The MIME type of the content of this aspect.
     */
    @Override
    @JsonIgnore
    abstract public String getContentType();

    public IDocument getDocument() {
        return document;
    }

    @Override
    public CommonAspectType getType() {
        return type;
    }
}
