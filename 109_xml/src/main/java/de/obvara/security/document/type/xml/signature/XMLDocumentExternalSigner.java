/*
 * Signs any document with a detached XML signature kept in a separate XML container file.
 * basicSign derives the destination locator, opens or creates the container document and stores it
 * in a field, builds the container builder for that destination, adds one binary target pointing
 * at the source document, and signs the container's DOM. When the conversation completes, the
 * container is saved. basicStop releases the container document that basicSign stored, so the
 * field is state shared between the two.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.xml.XMLDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.security.method.xml.signature.BinaryDocumentTarget;
import de.obvara.security.method.xml.signature.ISignatureTarget;
import de.obvara.security.method.xml.signature.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.processor.signature.AttachmentLocatorStrategy;
import de.obvara.security.processor.signature.DocumentSignerException;
import de.obvara.security.processor.signature.SignatureLocatorCreationStrategy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An implementation that signs a document with an external XML Signature.
 */
public class XMLDocumentExternalSigner extends AbstractXMLDocumentSigner {

    /**
     * Container document being signed into; null until basicSign has created it.
     */
    private XMLDocument destinationDocument;

    public XMLDocumentExternalSigner(IFactory factory, IDocument doc) {
        super(factory, doc);
    }

    @Override
    protected IConversation<ISignatureContainer> basicSign(IDigester digester) {
        ILocator source;
        try {
            // Order matters here: the destination document must be set before
            // getDestinationDocument is read below, and the builder's base URI depends on the
            // destination path.
            checkSignedDocumentConsistency();
            source = getDocument().getLocator();
            ILocator destination = createDestinationLocator(source);
            setDestinationDocument(
                    createDestinationDocument(destination));
            IXMLSignatureContainerBuilder builder = createSignatureContainerBuilder(
                    destination, digester);
            List<ISignatureTarget> targets = createSignatureTargets();
            for (ISignatureTarget target : targets) {
                builder.addSignatureTarget(target);
            }
            final Document w3cDoc = getDestinationDocument().getW3CDocument();
            final IConversation<XMLSignatureContainer> conversation = builder
                    .sign(w3cDoc);
            // Runs only once signing has produced the container. It is then written to disk,
            // pointed at the destination and flagged detached, because it lives apart from the
            // signed data.
            return conversation.thenApply((given) -> {
                XMLSignatureContainer container = given;
                getDestinationDocument().save();
                container.setLocator(destination);
                container.setDetached(true);
                return container;
            });
        } catch (DocumentSignerException e) {
            // Any failure before signing starts is returned as a failed conversation, not thrown.
            // Other exception types are wrapped with their localized message.
            return Conversation.failed(e);
        } catch (Exception e) {
            return Conversation
                    .failed(new DocumentSignerException(e.getLocalizedMessage(), e));

        }
    }

    @Override
    protected void basicStop() throws Exception {
        if (getDestinationDocument() != null) {
            getDestinationDocument().release(null);
        }
        super.basicStop();
    }

    /**
     * An existing destination is loaded and extended only when the append option is set. Otherwise
     * a new document with an empty container root element is written to the destination at once.
     * The field is assigned here as well as by the caller.
     */
    protected XMLDocument createDestinationDocument(ILocator destination)
            throws IOException {
        //
        // check if destination document exists, if so, add another signature
        //
        IDocumentType documentType = DocumentOutlet.get().lookupDocumentType(
                XMLDocumentType.ID);
        if (destination.exists()
                && AttachmentLocatorStrategy.isAppend(getArgs())) {
            destinationDocument = (XMLDocument) documentType.createFromLocator(
                    destination, Args.create());
        } else {
            destinationDocument = (XMLDocument) documentType
                    .createNew(Args.create());
            Document doc = destinationDocument.getImpl();
            Element eRoot = doc.createElement("container");
            doc.appendChild(eRoot);
            destinationDocument.save(destination);
        }
        return destinationDocument;
    }

    protected IXMLSignatureContainerBuilder createSignatureContainerBuilder(
            ILocator destination, IDigester digester)
            throws ObjectCreationException {
        // Works on a copy so that the signer, base URI and digester entries stay out of this
        // processor's own arguments. The base URI is the destination path as a file URI; for
        // example, out/doc.xml becomes an absolute file: URI.
        IArgs signerArgs = getArgs().copy();
        signerArgs.put("signer", getDigestSigner());
        String baseUri = new File(destination.getPath()).toURI().toString();
        signerArgs.put("baseUri", baseUri);
        signerArgs.put("digester", digester);
        return getXmlSignerFactory()
                .createInstance(signerArgs);
    }

    protected List<ISignatureTarget> createSignatureTargets() {
        List<ISignatureTarget> targets = new ArrayList<ISignatureTarget>();
        BinaryDocumentTarget target = new BinaryDocumentTarget(
                getDocument().getLocator());
        // Embedding is controlled by the embedDocument argument, default false. The mime type
        // comes from the source document's type.
        target.setEmbed(isEmbedDocument());
        target.setMimeType(getDocument().getType().getDefaultMimeType());
        targets.add(target);
        return targets;
    }

    public XMLDocument getDestinationDocument() {
        return destinationDocument;
    }

    @Override
    protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
        // The attachment strategy decides where the container file goes. Its extension falls back
        // to getLocatorExtensionDefault when the arguments name none.
        AttachmentLocatorStrategy strategy = AttachmentLocatorStrategy
                .create(getArgs());
        strategy.setExtension(AttachmentLocatorStrategy.getLocatorExtension(
                getArgs(), getLocatorExtensionDefault()));
        return strategy;
    }

    /**
     * Overridable default extension for the container file.
     */
    protected String getLocatorExtensionDefault() {
        return "xml";
    }

    public void setDestinationDocument(XMLDocument destinationDocument) {
        this.destinationDocument = destinationDocument;
    }

}
