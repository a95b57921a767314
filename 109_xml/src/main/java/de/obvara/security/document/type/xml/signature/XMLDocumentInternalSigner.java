/*
 * Signs an XML document in place: the signature goes into the document's own DOM, and the document
 * is then saved to the destination locator from SameDocumentLocatorStrategy. basicSign checks
 * consistency, builds a container builder, adds targets taken from the references argument or a
 * whole-document default, and signs. After the conversation completes, finishSign saves the
 * document and sets the container locator. Unlike the external signer, no separate container
 * document is created and the container is not flagged detached.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.xml.XMLDocument;
import de.obvara.security.method.xml.signature.EnvelopedSignatureTransformation;
import de.obvara.security.method.xml.signature.ISignatureTarget;
import de.obvara.security.method.xml.signature.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.method.xml.signature.XMLSignatureTarget;
import de.obvara.security.method.xml.signature.XMLSignerTools;
import de.obvara.security.processor.signature.DocumentSignerException;
import de.obvara.security.processor.signature.SameDocumentLocatorStrategy;
import de.obvara.security.processor.signature.SignatureLocatorCreationStrategy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * An implementation that creates a signature in place on a concrete document
 */
public class XMLDocumentInternalSigner extends AbstractXMLDocumentSigner {

    private final static Logger Log = LoggerFactory
            .getLogger(XMLDocumentInternalSigner.class);

    public XMLDocumentInternalSigner(IFactory factory, IDocument doc) {
        super(factory, doc);
    }

    @Override
    protected IConversation<ISignatureContainer> basicSign(IDigester digester) {
        try {
            checkSignedDocumentConsistency();
            ILocator source = getDocument().getLocator();
            ILocator destination = createDestinationLocator(source);
            IXMLSignatureContainerBuilder builder = createSignatureContainerBuilder(
                    destination, digester);

            List<ISignatureTarget> targets = createSignatureTargets();
            for (ISignatureTarget target : targets) {
                builder.addSignatureTarget(target);
            }

            // The source document serves as destination, cast to XMLDocument. The internal signer
            // factory rejects other document types, so the cast holds for signers it creates.
            final Document w3cDoc = getDestinationDocument().getW3CDocument();
            final IConversation<XMLSignatureContainer> conversation = builder
                    .sign(w3cDoc);
            // Saving runs only after signing has produced the container, so the document is
            // written with the signature in it.
            return conversation.thenApply((given) -> {
                finishSign(destination, given);
                return given;
            });
        } catch (DocumentSignerException e) {
            return Conversation.failed(e);
        } catch (Exception e) {
            return Conversation.failed(
                    new DocumentSignerException(e.getLocalizedMessage(), e));
        }
    }

    /**
     * Default target: the whole document, with the enveloped transform removing the enclosing
     * signature from the digest.
     */
    private ISignatureTarget createDefaultTarget() {
        String uri = "#xpointer(/)";
        XMLSignatureTarget target = new XMLSignatureTarget(uri);
        target.addTransformation(new EnvelopedSignatureTransformation());
        return target;
    }

    protected IXMLSignatureContainerBuilder createSignatureContainerBuilder(
            ILocator destination, IDigester digester)
            throws ObjectCreationException {
        // Same builder setup as the external signer: a copy of the arguments plus the signer, a
        // base URI from the destination path, and the digester.
        IArgs signerArgs = getArgs().copy();
        signerArgs.put("signer", getDigestSigner());
        String baseUri = new File(destination.getPath()).toURI().toString();
        signerArgs.put("baseUri", baseUri);
        signerArgs.put("digester", digester);
        return getXmlSignerFactory()
                .createInstance(signerArgs);
    }

    private List<ISignatureTarget> createSignatureTargets()
            throws DocumentSignerException {
        List<ISignatureTarget> targets = new ArrayList<ISignatureTarget>();

        IArgs references = getReferences();
        // No reference definitions means one default whole-document target. Otherwise each entry
        // is converted to arguments and turned into a target, and any failure aborts with a
        // DocumentSignerException.
        if (references.size() == 0) {
            targets.add(createDefaultTarget());
        } else {
            for (int i = 0; i < references.size(); i++) {
                IArgs reference = ArgTools.toArgs(references.get(i));
                ISignatureTarget target;
                try {
                    target = XMLSignerTools.createSignatureTarget(reference);
                } catch (ObjectCreationException e) {
                    throw new DocumentSignerException(e.getLocalizedMessage(),
                            e);
                }
                targets.add(target);
            }
        }

        return targets;
    }

    public XMLDocument getDestinationDocument() {
        return (XMLDocument) getDocument();
    }

    @Override
    protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
        return new SameDocumentLocatorStrategy();
    }

    /**
     * Resolves reference definitions in order of precedence. A references argument that yields an
     * instance spec with a factory is instantiated first. If that creation fails, the error is
     * only logged and the plain argument value is used instead.
     */
    private IArgs getReferences() {
        InstanceSpec<IArgs> referencesSpec = InstanceSpec
                .get(getArgs(), ARG_REFERENCES, IArgs.class, null);
        if ((referencesSpec != null) && (referencesSpec.getFactory() != null)) {
            try {
                return referencesSpec.createInstance();
            } catch (ObjectCreationException e) {
                Log.warn(e.getMessage(), e);
            }
        }
        IArgs value = ArgTools.getArgs(getArgs(), ARG_REFERENCES,
                Args.create());
        // A value with no names passes through unchanged, including the empty default that leads
        // to the default target. Example: references {uri=#a} has the name uri, so it becomes a
        // list of one definition.
        if (value.names().isEmpty()) {
            return value;
        }
        // a single named reference definition is wrapped into a list
        return Args.createIndexed(value);
    }

    /**
     * Writes the signed document to the destination and records that locator on the container.
     */
    private ISignatureContainer finishSign(ILocator destination,
            XMLSignatureContainer container) throws Exception {
        saveDocument(destination);
        container.setLocator(destination);
        return container;
    }

}
