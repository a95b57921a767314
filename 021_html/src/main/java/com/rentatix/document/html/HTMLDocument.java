/*
 * Wraps a String of HTML text as the document implementation and hands type, locator and text to
 * CommonDocument; both overrides just delegate to the superclass.
 */
package com.rentatix.document.html;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

public class HTMLDocument extends CommonDocument<Object> {
    protected HTMLDocument(IDocumentType documentType, ILocator locator,
            String impl) {
        super(documentType, locator, impl);
    }
    
    @Override
    public void setChanged(boolean changed) {
        super.setChanged(changed);
    }
    
    @Override
    public void setLocator(ILocator locator) {
        super.setLocator(locator);
    }
}
