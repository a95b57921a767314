/*
 * Creates in-place XML signers, but only for documents that are XMLDocument instances, and reports
 * support by document type and by format id.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.xml.XMLDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.method.xml.signature.XMLSignatureContainerBuilderFactoryXAdES;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class XMLDocumentInternalSignerFactory
        extends CommonDocumentSignerFactory {

    final public static String ID = XMLDocumentInternalSignerFactory.class
            .getName();

    private final static IMessageBundle Msg = PACKAGE.Messages;

    @Override
    protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
            IArgs args) throws ObjectCreationException {
        // A non-XML document fails here with a message pointing to the external signer factory,
        // which guarantees that XMLDocumentInternalSigner can cast its document to XMLDocument.
        checkSignatureFormat(args);
        if (!(doc instanceof XMLDocument)) {
            throw new ObjectCreationException(
                    "other document types than XML are not supported, use XMLDocumentExternalSignerFactory");
        }
        XMLDocumentInternalSigner documentSigner = new XMLDocumentInternalSigner(
                this, doc);
        // Format resolution matches the external factory: the format argument, or the XAdES
        // builder factory when absent.
        documentSigner.setXmlSignerFactory(AbstractXMLDocumentSigner.getFormat(
                args, XMLSignatureContainerBuilderFactoryXAdES.get()));
        return documentSigner;
    }

    @Override
    public boolean supports(IDocumentType type) {
        // Support by type accepts XMLDocumentType only, in line with the instanceof check on the
        // document above.
        return type instanceof XMLDocumentType;
    }

    @Override
    public boolean supports(String id) {
        // An unknown format id throws during lookup, which is reported as false.
        try {
            return AbstractXMLDocumentSigner
                    .getContainerBuilderFactory(id) != null;
        } catch (ObjectCreationException e) {
            return false;
        }
    }
}
