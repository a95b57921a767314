/*
 * Creates an RFC 3161 timestamp for a whole document and stores the token as a separate file.
 * createTimestamp puts the document locator, timestamp device and digester into arguments and runs
 * the functor registered under TimestampCreatorFactory.ID. basicCreateTimestamp copies the bytes
 * of the token's signature container to the destination locator and reopens them there as a CMS
 * signature container. The overrides tell the base class to create an attachment rather than
 * append, to use the "tsr" extension by default and to take the overwrite decision from the
 * "overwrite" argument.
 */
package com.rentatix.security.method.rfc3161;

import com.rentatix.security.app.timestamp.TimestampCreatorFactory;
import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreator;
import com.rentatix.security.document.timestamp.DocumentTimestampException;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Timestamp document according to the RFC3161 effort
 * 
 */
public class RFC3161DocumentTimestampCreator extends
    CommonDocumentTimestampCreator {
    /**
     * Replace the existing timestamp? By default false.
     */
    public static final String ARG_OVERWRITE = "overwrite";

    /**
     * Default for overwriting an existing timestamp
     */
    public static final boolean DEFAULT_OVERWRITE = false;

    /**
     * Reads the "overwrite" flag from args and falls back to DEFAULT_OVERWRITE, which is false,
     * when the flag is not set.
     */
    public static boolean isOverwrite(IArgs args) {
        return ArgTools.getBool(args, ARG_OVERWRITE, DEFAULT_OVERWRITE);
    }

    private IMessageBundle Msg = PACKAGE.Messages;

    public RFC3161DocumentTimestampCreator(IFactory factory, IDocument document) {
        super(factory, document);
    }

    @Override
    protected ISignatureContainer basicCreateTimestamp()
            throws DocumentTimestampException {
        ILocator locator = createDestinationLocator();
        ITimestampToken timestamp = createTimestamp();
        ILocator srcLocator = timestamp.getSignatureContainer().getLocator();
        // Declared outside the try so that the finally block can close them even when copying
        // fails partway.
        InputStream is = null;
        OutputStream os = null;
        try {
            is = srcLocator.getInputStream();
            os = locator.getOutputStream();
            StreamTools.copyStream(is, false, os, false);
        } catch (IOException e) {
            String message = Msg.getString(
                    "RFC3161DocumentTimestampCreator.ExIOWrite",
                    new Object[] { locator.getFullName() });
            throw new DocumentTimestampException(message, e);
        } finally {
            StreamTools.close(is);
            StreamTools.close(os);
        }
        // The returned container is parsed again from the destination, so it is bound to the
        // stored file rather than to the in-memory token.
        try {
            return CMSSignatureContainer.getSignatureContainer(getDocument(),
                    locator);
        } catch (IOException e) {
            // A read failure here uses the same write-error message, which names the destination.
            String message = Msg.getString(
                    "RFC3161DocumentTimestampCreator.ExIOWrite",
                    new Object[] { locator.getFullName() });
            throw new DocumentTimestampException(message, e);
        }
    }

    /**
     * @return The parent of the document locator, or an in-memory locator if
     *         there is none
     */
    @Override
    protected ILocator createDestinationDefaultLocator() {
        ILocator locator = getDocument().getLocator().getParent();
        if (locator == null) {
            // The fallback has no parent and reuses the document's typed name together with the
            // configured locator extension.
            locator = new ByteArrayLocator(null, getDocument().getLocator()
                    .getTypedName(), getLocatorExtension());
        }
        return locator;
    }

    protected ITimestampToken createTimestamp() throws DocumentTimestampException {
        IArgs args = Args.create();
        // The functor gets the document locator as the data to timestamp, along with the device
        // and digester configured on this creator.
        args.put("data", getDocument().getLocator());
        args.put("device", getTimestampDevice());
        args.put("digester", getDigester());
        try {
            // Delegates to the functor registered under the timestamp creator ID; its result must
            // be an ITimestampToken.
            return (ITimestampToken) FunctorTools.perform(
                    TimestampCreatorFactory.ID, args);
        } catch (FunctorException e) {
            // Functor failures are rethrown with their message kept and the original exception
            // chained as the cause.
            throw new DocumentTimestampException(e.getMessage(), e);
        }
    }

    @Override
    protected String getLocatorExtensionDefault() {
        // Default extension of the stored timestamp file when no other extension is configured.
        return "tsr";
    }

    @Override
    protected boolean isAppend() {
        // The token is never appended into the document itself.
        return false;
    }

    @Override
    protected boolean isCreateAttachment() {
        // The token is always written as a separate attachment.
        return true;
    }

    @Override
    protected boolean isOverwrite() {
        // Delegates to the static helper, so both checks read the same argument and the same
        // default.
        return isOverwrite(getArgs());
    }

}
