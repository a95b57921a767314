/*
 * Signs a document as a CMS (PKCS#7) structure on top of the device-based signer. The digest
 * signer is switched to the CAdES format. The document is hashed, or read whole when it is
 * embedded. The actual signing goes through FunctorTools to the component registered under
 * PKCS7SignerFactory.ID. basicSign may then merge signatures already stored at the destination. It
 * checks document consistency, copies the produced CMS bytes to the destination locator and
 * repoints the container there. The destination extension defaults to p7m for embedded documents
 * and to p7s otherwise.
 */
package com.rentatix.security.method.pkcs7.signing;

import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.method.cms.signature.CMSExtender;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PKCS7DocumentSigner extends DeviceBasedDocumentSigner {
    /**
     * Reads the "embedDocument" argument, false when absent; it selects an enveloping signature
     * (content inside the CMS) or a detached one.
     */
    public static boolean isEmbedDocument(IArgs args) {
        return ArgTools.getBool(args, "embedDocument", false); //$NON-NLS-1$
    }

    private final IMessageBundle Msg = PACKAGE.Messages;

    public PKCS7DocumentSigner(PKCS7DocumentSignerFactory factory, IDocument<?> document) {
        super(factory, document);
    }

    @Override
    protected void basicPrepareDigestSigner() throws Exception {
        // set PKCS7 cms format
        getDigestSigner().setSignatureFormat(SignatureFormat.CAdES);
        // The CAdES format is set on the digest signer before the parent preparation runs.
        super.basicPrepareDigestSigner();
    }

    @Override
    protected ISignatureContainer basicSign() throws DocumentSignerException {
        // The destination is resolved before signing, so its existing content can still be read
        // for merging.
        ILocator destLocator = createDestinationLocator();
        CMSSignatureContainer signatureContainer = signPKCS7();
        // if attachment strategy:
        //   - dest locator already exists
        //   - need to append a signature to existing ones.
        // otherwise don't care
        if (destLocator.exists() && AttachmentLocatorStrategy.isAppend(getArgs())) {
            InputStream is = null;
            try {
                // An existing but empty destination is skipped without error and later
                // overwritten.
                if (destLocator.getLength() > 0) {
                    is = destLocator.getInputStream();
                    CMS cms = CMS.createFromInputStream(is);
                    // check cms signed data
                    if (!cms.isSignedData()) {
                        // A destination holding CMS that is not signed data aborts signing instead
                        // of being replaced.
                        throw new DocumentSignerException(Msg.getString("PKCS7DocumentSigner.ExNotSignatureFile", //$NON-NLS-1$
                                new Object[]{destLocator.getFullName()}));
                    }
                    // The existing signatures are added to the freshly built CMS, so the written
                    // file carries both old and new signatures.
                    CMSExtender cmsExtender = new CMSExtender(signatureContainer.getCms());
                    // add the signatures of the existing file
                    cmsExtender.addSignatures(cms);
                    // this is required to update caches
                    signatureContainer.clearCaches();
                }
            } catch (IOException e) {
                String msg = Msg.getString("PKCS7DocumentSigner.ExIORead", new Object[]{ //$NON-NLS-1$
                        destLocator.getFullName()});
                // Read failures on the existing destination are reported with its full name.
                throw new DocumentSignerException(msg, e);
            } finally {
                StreamTools.close(is);
            }
        }
        // The consistency check runs after any merge and before anything is written to the
        // destination.
        checkSignedDocumentConsistency();

        // write CMS data to destination
        ILocator signatureLocator = signatureContainer.getLocator();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = signatureLocator.getInputStream();
            os = destLocator.getOutputStream();
            // Copies the CMS bytes from the container's own locator to the destination.
            StreamTools.copyStream(is, false, os, false);
        } catch (IOException e) {
            String msg = Msg.getString("PKCS7DocumentSigner.ExIOWrite", new Object[]{ //$NON-NLS-1$
                    destLocator.getFullName()});
            throw new DocumentSignerException(msg, e);
        } finally {
            StreamTools.close(is);
            StreamTools.close(os);
        }
        // replace the signature locator by the real destination locator
        signatureContainer.setLocator(destLocator);
        return signatureContainer;
    }

    @Override
    protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
        AttachmentLocatorStrategy as = AttachmentLocatorStrategy.create(getArgs());
        // we need a suitable p7s or p7m file
        String extension = AttachmentLocatorStrategy.getLocatorExtension(getArgs(),
                getLocatorExtensionDefault());
        as.setExtension(extension);
        return as;
    }

    protected String getLocatorExtensionDefault() {
        // The default applies only when no extension is given in the arguments.
        if (isEmbedDocument()) {
            return "p7m";
        }
        return "p7s";
    }

    @Override
    protected String getSignedDocManipulationMessage() {
        return Msg.getString("PKCS7DocumentSigner.ErrorDocInconsistency"); //$NON-NLS-1$
    }

    protected boolean isEmbedDocument() {
        return isEmbedDocument(getArgs());
    }

    protected CMSSignatureContainer signPKCS7() throws DocumentSignerException {
        try {
            byte[] content = null;
            IDigest hash = null;
            // Embedded mode loads the whole document into memory so the bytes can go into the CMS.
            // Detached mode digests the stream and leaves content null.
            if (isEmbedDocument()) {
                content = LocatorTools.getBytes(getDocument().getLocator());
                hash = getDigester().digest(content);
            } else {
                hash = LocatorTools.digest(getDocument().getLocator(), getDigester());
            }
            // The keys put here match those read by PKCS7SignerFactory and PKCS7Signer, including
            // "digestSigner" used by createDigestSigner.
            IArgs args = getArgs().copy();
            args.put("hash", hash); //$NON-NLS-1$
            args.put("content", content); //$NON-NLS-1$
            args.put("digestSigner", getDigestSigner()); //$NON-NLS-1$
            args.put("attributeCertificates", getAttributeCertificates()); //$NON-NLS-1$
            args.put("timestampDevice", getTimestampDevice());
            // The registered factory builds a PKCS7Signer processor, and its result is cast to a
            // CMS container.
            CMSSignatureContainer signatureContainer = (CMSSignatureContainer) FunctorTools
                    .perform(
                            PKCS7SignerFactory.ID, args);
            // The original document locator is recorded as the signed content in both embedded and
            // detached mode.
            signatureContainer.setSignedContentLocator(getDocument().getLocator());
            return signatureContainer;
        } catch (FunctorExecutionException e) {
            // Causes that are SecurityApplicationException or IOException keep their own localized
            // message; any other cause gets the generic unexpected-error text.
            Throwable ex = e.getCause();
            if (ex instanceof SecurityApplicationException) {
                throw new DocumentSignerException(ex.getLocalizedMessage(), ex);
            }
            if (ex instanceof IOException) {
                throw new DocumentSignerException(ex.getLocalizedMessage(), ex);
            }
            String msg = Msg.getString("PKCS7DocumentSigner.ExUnexpected"); //$NON-NLS-1$
            throw new DocumentSignerException(msg, ex);
        } catch (FunctorException e) {
            String msg = Msg.getString("PKCS7DocumentSigner.ExUnexpected"); //$NON-NLS-1$
            throw new DocumentSignerException(msg, e);
        } catch (IOException e) {
            throw new DocumentSignerException(e.getLocalizedMessage(), e);
        }
    }

}
