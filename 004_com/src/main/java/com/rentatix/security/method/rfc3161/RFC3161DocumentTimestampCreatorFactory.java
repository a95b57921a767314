/*
 * Factory that makes an RFC3161DocumentTimestampCreator for a given document; the args are not
 * passed on. It reports support for every document type, so it can be offered whatever the
 * document's format.
 */
package com.rentatix.security.method.rfc3161;

import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class RFC3161DocumentTimestampCreatorFactory extends
    CommonDocumentTimestampCreatorFactory {

    /**
     * The preference page and the wizard factory use this ID to find this factory.
     */
    public final static String ID = RFC3161DocumentTimestampCreatorFactory.class
            .getName();

    private final static IMessageBundle Msg = PACKAGE.Messages;

    protected CommonProcessor basicCreateDocumentProcessor(IDocument document,
            IArgs args) throws ObjectCreationException {
        return new RFC3161DocumentTimestampCreator(this, document);
    }

    @Override
    public boolean supports(IDocumentType documentType) {
        return true; // timestamp creation can be done for any document.
    }

}
