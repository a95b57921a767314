/*
 * Creates PKCS7DocumentSigner processors for any document type. Where the document can be adapted
 * to a PKCS7Document, that adapted form is used.
 */
package com.rentatix.security.method.pkcs7.signing;

import com.rentatix.document.pkcs7.PKCS7Document;
import com.rentatix.security.document.signing.CommonDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class PKCS7DocumentSignerFactory extends CommonDocumentSignerFactory {
    public static final String ID = PKCS7DocumentSignerFactory.class.getName();

    private static final IMessageBundle Msg = PACKAGE.Messages;

    protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
            throws ObjectCreationException {
        // A null result means no PKCS7 view exists; the original document is then passed on
        // unchanged.
        PKCS7Document doc = AdapterTools.getAdapter(document, PKCS7Document.class, null);
        if (doc != null) {
            document = doc;
        }
        return new PKCS7DocumentSigner(this, document);
    }

    @Override
    public boolean supports(IDocumentType type) {
        // Every document type is accepted, since a detached CMS signature can cover arbitrary
        // bytes.
        return true;
    }
}
