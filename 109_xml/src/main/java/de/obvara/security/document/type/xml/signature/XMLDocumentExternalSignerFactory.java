/*
 * Creates external XML signers for documents of any type and answers whether a format id is
 * supported.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.method.xml.signature.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class XMLDocumentExternalSignerFactory
        extends CommonDocumentSignerFactory {

    final public static String ID = XMLDocumentExternalSignerFactory.class
            .getName();

    private final static IMessageBundle Msg = PACKAGE.Messages;

    @Override
    protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
            IArgs args) throws ObjectCreationException {
        // The new signer gets its container builder factory from the format argument, falling back
        // to the XAdES builder factory when none is given.
        checkSignatureFormat(args);
        AbstractXMLDocumentSigner documentSigner = new XMLDocumentExternalSigner(
                this, doc);
        documentSigner.setXmlSignerFactory(AbstractXMLDocumentSigner.getFormat(
                args, XMLSignatureContainerBuilderFactoryXAdES.get()));
        return documentSigner;
    }

    @Override
    public boolean supports(String id) {
        // Lookup failure means unsupported: the exception raised for an unknown format id is
        // turned into false rather than propagated.
        try {
            return AbstractXMLDocumentSigner
                    .getContainerBuilderFactory(id) != null;
        } catch (ObjectCreationException e) {
            return false;
        }
    }

}
