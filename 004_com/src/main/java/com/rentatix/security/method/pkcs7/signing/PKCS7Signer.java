/*
 * Runs one CMS signing step and stores the resulting CMSSignatureContainer as the processor
 * result. PKCS7SignerFactory fills in the digest, content, format factory, attribute certificates
 * and content type before it runs. basicRun resolves the digest signer, reads the optional content
 * into memory and builds an IPKCS7Signer from the format factory, passing the signer, timestamp
 * device and certificates. It then signs the precomputed digest. The static helpers convert raw
 * argument values into a digest and a format factory. Stopping the processor disposes the digest
 * signer.
 */
package com.rentatix.security.method.pkcs7.signing;

import com.rentatix.security.document.signing.DocumentSignerException;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Default implementation of a PKCS7 signer.
 */
public class PKCS7Signer extends CommonProcessor<CMSSignatureContainer> {
    /**
     * These argument keys are shared with PKCS7SignerFactory and with the keys PKCS7DocumentSigner
     * puts into its arguments.
     */
    public static final String ARG_HASH = "hash";

    public static final String ARG_CONTENT = "content";

    public static final String ARG_CONTENTTYPE = "contentType";

    public static final String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

    public static final String ARG_TIMESTAMPSERVICENAME = "timestampServiceName";

    public static final String ARG_TIMESTAMPDEVICE = "timestampDevice";

    public static final String ARG_FORMAT = "format";

    public static IDigest getDigest(IArgs args) throws IOException {
        // Whatever object is stored under "hash" is converted by DigestTools; an unsupported value
        // surfaces as IOException.
        return DigestTools.createDigest(args.get(ARG_HASH));
    }

    public static IFactory<IPKCS7Signer> getFormat(IArgs args, Object dflt)
            throws ObjectCreationException {
        // Resolution order: an explicit "format" value wins, else dflt. A factory object is
        // returned as is. Any other value is converted to a string id, looked up first as an
        // IPKCS7Signer factory tagged format=id, then as a factory registered under that id.
        Object value = args.get(ARG_FORMAT);
        if (value == null) {
            value = dflt;
        }
        if (value instanceof IFactory) {
            return (IFactory<IPKCS7Signer>) value;
        }
        String id;
        try {
            id = ConverterRegistry.get().convert(value, String.class);
            IFactory factory = FactoryTools.lookupFactoryFor(IPKCS7Signer.class, ListTools
                    .with(new Tag(ARG_FORMAT,
                    id)));
            if (factory == null) {
                factory = FactoryTools.lookupFactory(id, null);
                if (factory == null) {
                    throw new ObjectCreationException("Invalid PKCS7 signature format: " + id);
                }
            }
            return factory;
        } catch (ConversionException e) {
            // A value that cannot become a string id is reported as a creation failure.
            throw new ObjectCreationException(e);
        }
    }

    private IDigest digest;

    private ILocator content;

    private String contentType;

    private ISigner digestSigner;

    private IPKCS7Signer pkcs7Signer;

    private IFactory<IPKCS7Signer> pkcs7SignerFactory;

    private Set<IX509AttributeCertificate> attributeCertificates;

    public PKCS7Signer(PKCS7SignerFactory factory) {
        super(factory);
    }

    @Override
    protected void basicRun() throws Exception {
        // A digest signer set explicitly is kept; only when none is set is it taken from the
        // "digestSigner" argument.
        if (getDigestSigner() == null) {
            setDigestSigner(createDigestSigner());
        }
        byte[] content = null;
        InputStream in = null;
        // Without content the signature is built over the digest alone, and content stays null in
        // the sign call.
        if (getContent() != null) {
            try {
                in = getContent().getInputStream();
                content = StreamTools.toByteArray(in);
            } finally {
                StreamTools.close(in);
            }
        }
        pkcs7Signer = createPKCS7Signer();
        // The digest must already be computed; the content bytes are only embedded, not hashed
        // here.
        CMSSignatureContainer container = pkcs7Signer.sign(getDigest(), content, getContentType());
        setResult(container);
        // The result is set before ok() marks the processor as finished.
        ok();
    }

    @Override
    protected void basicStop() throws Exception {
        super.basicStop();
        // The digest signer is disposed after the parent stop, whether it came from a setter or
        // from the arguments.
        digestSigner.dispose();
    }

    protected Exception castException(Exception e) {
        // Exceptions that are already DocumentSignerException pass through; all others are wrapped
        // with their localized message.
        if (e instanceof DocumentSignerException) {
            return e;
        }
        return new DocumentSignerException(e.getLocalizedMessage(), e);
    }

    protected ISigner createDigestSigner() throws ObjectCreationException {
        ISigner signer = SignerTools.getSigner(getArgs(), "digestSigner");
        if (signer == null) {
            throw new ObjectCreationException("ARG_DIGESTSIGNER not provided");
        }
        return signer;
    }

    protected IPKCS7Signer createPKCS7Signer() throws DocumentSignerException {
        // The format factory receives the digest signer under "signer", plus the timestamp device
        // and certificates resolved by this processor.
        IArgs args = getArgs().copy();
        args.put("signer", getDigestSigner());
        args.put(ARG_TIMESTAMPDEVICE, getTimestampDevice());
        args.put(ARG_ATTRIBUTECERTIFICATES, getAttributeCertificates());
        IFactory<IPKCS7Signer> pkcs7SignerFactory = null;
        try {
            // The format factory was fixed by PKCS7SignerFactory; creation failures become
            // DocumentSignerException.
            pkcs7SignerFactory = getPKCS7SignerFactory();
            return pkcs7SignerFactory.createInstance(args);
        } catch (ObjectCreationException e) {
            throw new DocumentSignerException(e.getMessage(), e);
        }
    }

    public Set<IX509AttributeCertificate> getAttributeCertificates() {
        return this.attributeCertificates;
    }

    public ILocator getContent() {
        return this.content;
    }

    public String getContentType() {
        return this.contentType;
    }

    public IDigest getDigest() {
        return this.digest;
    }

    public ISigner getDigestSigner() {
        return this.digestSigner;
    }

    public CMSSignatureContainer getPKCS7SignatureContainer() {
        // The value is the container stored by setResult in basicRun.
        return this.basicGetResult();
    }

    public IFactory<IPKCS7Signer> getPKCS7SignerFactory() {
        return this.pkcs7SignerFactory;
    }

    public Object getTimestampDevice() {
        // An explicit timestamp device argument wins. Otherwise a non-empty service name is looked
        // up through TimestampTools. With neither, the result is null.
        Object value = getArgs().get(ARG_TIMESTAMPDEVICE);
        if (value == null) {
            String timestampServiceName = ArgTools
                    .getString(getArgs(), ARG_TIMESTAMPSERVICENAME, null);
            if (!StringTools.isEmpty(timestampServiceName)) {
                value = TimestampTools.lookupDevice(timestampServiceName);
            }
        }
        return value;
    }

    public void setAttributeCertificates(Set<IX509AttributeCertificate> attributeCertificates) {
        this.attributeCertificates = attributeCertificates;
    }

    public void setContent(ILocator content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDigest(IDigest digest) {
        this.digest = digest;
    }

    public void setDigestSigner(ISigner digestSigner) {
        this.digestSigner = digestSigner;
    }

    public void setPKCS7SignerFactory(IFactory<IPKCS7Signer> pkcs7SignerFactory) {
        this.pkcs7SignerFactory = pkcs7SignerFactory;
    }

}
