/*
 * Defers loading a document from a locator until the proxy is realized, choosing the document type
 * at that moment. An explicitly set type wins, then the type registered for the locator's
 * extension, then this proxy's default, then the environment default. The locator is answered
 * directly, so it is available before acquire.
 */
package de.obvara.document.common;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * A proxy that wraps an instance of {@link ILocator}.
 * <p>
 * The document is loaded from the locator only when the proxy is realized.
 */
public class LocatorDocumentProxy extends DocumentProxy {

    private final ILocator locator;

    private IDocumentType documentType;

    private IDocumentType defaultDocumentType;

    /**
     * Passed to the chosen type when loading; setArgs replaces the instance, so changes after
     * realization have no effect on the loaded document.
     */
    private IArgs args = Args.create();

    public LocatorDocumentProxy(ILocator locator) {
        super();
        this.locator = locator;
    }

    public IArgs getArgs() {
        return args;
    }

    public IDocumentType getDefaultDocumentType() {
        return defaultDocumentType;
    }

    public IDocumentType getDocumentType() {
        return documentType;
    }

    @Override
    public ILocator getLocator() {
        return locator;
    }

    @Override
    protected IDocument realize() {
        IDocumentType type = documentType;
        if (type == null) {
            type = DocumentTools.getDocumentTypeForExtension(locator.getType());
        }
        // For example, a ".xyz" locator with no registered extension and no explicit type falls
        // through to defaultDocumentType.
        if (type == null) {
            type = defaultDocumentType;
        }
        if (type == null) {
            type = DocumentEnvironment.get().getDefaultDocumentType();
        }
        if (type == null) {
            throw new IllegalArgumentException("unknown document type for '"
                    + locator.getFullName() + "'");
        }
        // realize() declares no checked exception, so load failures become
        // IllegalArgumentException carrying the locator's full name and the cause.
        try {
            return type.createFromLocator(locator, getArgs());
        } catch (IOException e) {
            throw new IllegalArgumentException("can't realize '"
                    + locator.getFullName() + "'", e);
        }
    }

    public void setArgs(IArgs args) {
        this.args = args;
    }

    public void setDefaultDocumentType(IDocumentType defaultDocumentType) {
        this.defaultDocumentType = defaultDocumentType;
    }

    public void setDocumentType(IDocumentType documentType) {
        this.documentType = documentType;
    }

}
