/*
 * Provides the common base for XML document signers: argument keys, resolution of the factory that
 * builds the signature container, and storage of that factory for subclasses. A signer factory
 * resolves a container builder factory from the format argument through getFormat and hands it to
 * the signer with setXmlSignerFactory. Subclasses later call getXmlSignerFactory to build the
 * container builder while signing, so the setter must run first. The embedDocument argument is
 * read through isEmbedDocument, defaulting to false.
 */
package de.obvara.security.document.type.xml.signature;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.xml.signature.IXMLSignatureContainerBuilder;
import de.obvara.security.processor.signature.DeviceBasedDocumentSigner;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;

/**
 * The abstract base of XML signature creation implementations
 */
public abstract class AbstractXMLDocumentSigner extends DeviceBasedDocumentSigner {

    /**
     * Argument key for the signature format; its value may be a factory object or anything
     * convertible to a format id string.
     */
    public final static String ARG_FORMAT = "format";

    public final static String ARG_NAMESPACES = "namespaces";

    public final static String ARG_PARENTNODECREATE = "parentNodeCreate";

    public final static String ARG_PARENTNODELOOKUP = "parentNodeLookup";

    public final static String ARG_SIGNATUREELEMENTID = "signatureElementId";

    /** The references to be signed. */
    public final static String ARG_REFERENCES = "references";

    /**
     * Keys used inside a single reference definition and inside the transform entries of that
     * definition.
     */
    public final static String REFERENCE_TRANSFORMS = "transforms";

    public final static String REFERENCE_URI = "uri";

    public final static String TRANSFORM_ALGORITHM = "algorithm";

    public final static String TRANSFORM_EXPRESSION = "expression";

    public final static String TRANSFORM_FILTER = "filter";

    /**
     * Resolves a container builder factory in three steps. A factory argument is returned as is.
     * Otherwise the value is converted to a string id and matched first against factories tagged
     * format=id, then against a factory registered under that id. Example: "myformat" finds a
     * factory tagged format=myformat, or else one whose id is myformat, or the method throws.
     */
    public static IFactory<IXMLSignatureContainerBuilder> getContainerBuilderFactory(Object format)
            throws ObjectCreationException {
        //
        // find the IXMLSignerFactory to use for signing
        //
        if (format instanceof IFactory) {
            //
            // we got a direct factory, just use this
            //
            return (IFactory) format;
        }
        // A failed conversion to string is rethrown as ObjectCreationException, so callers handle
        // one exception type.
        try {
            String formatId = ConverterRegistry.get().convert(format,
                    String.class);
            //
            // look for matching factories, first try the tag value
            IFactory<IXMLSignatureContainerBuilder> factory = FactoryTools
                    .lookupFactoryFor(IXMLSignatureContainerBuilder.class,
                            ListTools.with(new Tag("format", formatId)));
            if (factory == null) {
                // otherwise test for a factory with a matching id
                factory = FactoryTools.lookupFactory(formatId, null);
                if (factory == null) {
                    throw new ObjectCreationException(
                            "Invalid XML signature format: " + formatId);
                }
            }
            return factory;
        } catch (ConversionException e) {
            throw new ObjectCreationException(e);
        }
    }

    /**
     * Falls back to defaultValue only when the format argument is absent; a default given as a
     * factory is then returned directly by the first branch of getContainerBuilderFactory.
     */
    public static IFactory<IXMLSignatureContainerBuilder> getFormat(IArgs args,
            Object defaultValue) throws ObjectCreationException {
        Object format = args.get(ARG_FORMAT);
        if (format == null) {
            format = defaultValue;
        }
        return getContainerBuilderFactory(format);
    }

    public static boolean isEmbedDocument(IArgs args) {
        return ArgTools.getBoolStrict(args, "embedDocument", false);
    }

    private final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Set by the signer factories right after construction and null until then.
     */
    private IFactory<IXMLSignatureContainerBuilder> xmlSignerFactory;

    public AbstractXMLDocumentSigner(IFactory factory, IDocument doc) {
        super(factory, doc);
    }

    protected String getSignedDocManipulationMessage() {
        return Msg.getString("AbstractXMLDocumentSigner.ErrorDocInconsistency");
    }

    public IFactory<IXMLSignatureContainerBuilder> getXmlSignerFactory() {
        return xmlSignerFactory;
    }

    public boolean isEmbedDocument() {
        return isEmbedDocument(getArgs());
    }

    public void setXmlSignerFactory(
            IFactory<IXMLSignatureContainerBuilder> xmlSignerFactory) {
        this.xmlSignerFactory = xmlSignerFactory;
    }

}
