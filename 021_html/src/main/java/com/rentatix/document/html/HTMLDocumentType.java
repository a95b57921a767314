/*
 * Creates HTMLDocument instances holding raw HTML text, either from a String implementation object
 * or by reading all text from a locator's reader; creating a blank document is not supported and
 * yields null.
 */
package com.rentatix.document.html;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;

public class HTMLDocumentType extends CommonDocumentType<HTMLDocument, Object> {
    public static final String ID = "com.rentatix.document.html.HTMLDocumentType";

    @Override
    protected HTMLDocument basicCreateFromImpl(ILocator locator, Object impl) {
        // A null locator is replaced by one from createLocator(null), so a document built from a
        // String still gets a locator.
        if (locator == null) {
            locator = createLocator(null);
        }

        // Any implementation that is not a String, including null, yields null instead of a
        // document.
        if (impl instanceof String) {
            return new HTMLDocument(this, locator, (String) impl);
        }

        return null;
    }

    @Override
    protected HTMLDocument basicCreateFromLocator(ILocator locator, IArgs args)
            throws IOException {
        Reader reader = null;

        try {
            reader = locator.getReader();

            String data = StreamTools.toString(reader);

            return new HTMLDocument(this, locator, data);
        } finally {
            StreamTools.close(reader);
        }
    }

    @Override
    protected HTMLDocument basicCreateNew(IArgs args) {
        // not supported
        return null;
    }

    protected String getBaseName(Object impl) {
        return "New HTML Document";
    }

    protected String getBaseType(Object impl) {
        return "html";
    }

    protected String getDefaultDefaultExtension() {
        return "html";
    }

    protected String getDefaultDefaultMimeType() {
        return "text/html";
    }

    public String getLabel() {
        return "HTML";
    }
}
