/*
 * Abstract base for aspect providers that stores the type passed by the subclass constructor and
 * returns it from getType.
 */
package de.obvara.document.aspect.common;

import de.obvara.document.aspect.IAspectProvider;
import de.obvara.document.model.IDocument;

public abstract class CommonAspectProvider<T extends IDocument> implements IAspectProvider<T> {

    private final CommonAspectType type;

    protected CommonAspectProvider(CommonAspectType type) {
        this.type = type;
    }

    @Override
    public CommonAspectType getType() {
        return type;
    }

}
