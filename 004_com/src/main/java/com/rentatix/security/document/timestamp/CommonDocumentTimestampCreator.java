package com.rentatix.security.document.timestamp;

import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.NoSuchAlgorithmException;

/**
 * Abstraction of {@link IDocumentTimestampCreator}.
 *
 * This class will handle all default handling for dealing with parameters while
 * isolating the actual timestamp creation by the abstract method
 * {@link #basicCreateTimestamp()}.
 */
public abstract class CommonDocumentTimestampCreator extends
		CommonDocumentProcessor implements IDocumentTimestampCreator {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Constructor for CommonDocumentTimestampCreator
	 */
	public CommonDocumentTimestampCreator(IFactory factory,
			IDocument document) {
		super(factory, document);
	}

	/**
	 * Timestamp the document and return the signature container.
	 * 
	 * Implementation of this method should not have any side - effects. In
	 * particular, it should not append signature containers to a
	 * {@link IDocument}. This is handled in {@link #basicRun()}.
	 * 
	 * @return The newly created signature container.
	 * 
	 * @throws DocumentTimestampException
	 */
	abstract protected ISignatureContainer basicCreateTimestamp()
			throws DocumentTimestampException;

	@Override
	protected void basicRun() throws Exception {

		// document must be saved before timestamping is possible.
		if (getDocument().isChanged()) {
			// An unsaved in-memory change would be missing from what is timestamped, so the run
			// refuses before any device is contacted.
			throw new DocumentTimestampException(
					Msg.getString("CommonDocumentTimestampCreator.ExUnsavedChanges")); //$NON-NLS-1$
		}

		// this is a professional version feature
		if (!isAuthorized()) {
			// The licence check runs before basicCreateTimestamp, so an unauthorized run never
			// creates a container.
			throw new LicenseException(
					Msg.getString("CommonDocumentTimestampCreator.ExLicense")); //$NON-NLS-1$
		}

		ILocator destinationLocator = null;

		// Creates the timestamp.
		ISignatureContainer sc = basicCreateTimestamp();

		// Assign to result for later reference.
		setResult(sc);

		// The container is registered only when a signed-document view is already attached;
		// otherwise it stays available through the result alone.
		ISignedDocument signedDocument = SignedDocument
				.lookupSignedDocument(getDocument());
		if (signedDocument != null) {
			signedDocument.addSignatureContainer(sc);
		}

		// Reached only when every step above completed without throwing.
		ok();
	}

	/**
	 * Create the default destination Locator.
	 * 
	 * @return The default destination locator.
	 */
	protected ILocator createDestinationDefaultLocator() {
		// Defaults to the source document's own location, so without a locator argument the output
		// targets the input file.
		return getDocument().getLocator();
	}

	/**
	 * Compute the destination locator for the document to be signed.
	 * 
	 * If the locator attribute has been set, it is returned. Otherwise the
	 * location for the document on which it was constructed is returned.
	 * 
	 * @return The destination locator for the signed document.
	 * 
	 * @throws DocumentTimestampException
	 *             Failed resolving file locator.
	 */
	protected ILocator createDestinationLocator()
			throws DocumentTimestampException {
		ILocator locator = getLocator();
		if (locator == null) {
			locator = createDestinationDefaultLocator();
		}

		// if locator is folder, create file
		if (locator.isDirectory()) {
			// Inside a folder, the name is taken from the source document, plus the extension when
			// an external attachment is written; e.g. "a.pdf" becomes "a.pdf.ts".
			String fileName = getDocument().getLocator().getTypedName();
			if (isCreateAttachment()) {
				fileName += "." + getLocatorExtension(); //$NON-NLS-1$
			}

			locator = locator.getChild(fileName);
		}

		// With neither append nor overwrite, an existing target is never reused; numbered siblings
		// are tried instead.
		if (locator.exists() && isAppend() == false && isOverwrite() == false) {
			// create new file (name)
			String baseName;
			String typeName;
			int i = 1;

			ILocator parent = locator.getParent();
			// Without a parent no alternative name can be built, so the existing locator is kept
			// as is.
			if (parent != null) {
				baseName = locator.getLocalName();
				typeName = locator.getType();
				// Probes upward from 1 until a free name is found, e.g. "a.1.pdf", then "a.2.pdf";
				// the loop only ends on a name that does not exist.
				while (locator.exists()) {
					String newFileName = baseName + "." + i++ + "." //$NON-NLS-1$ //$NON-NLS-2$
							+ typeName;
					ILocator newlocator = parent.getChild(newFileName);
					locator = newlocator;
				}
			}
		}
		// Checked last, so it also applies to a generated alternative name.
		if (locator.isReadOnly()) {
			throw new DocumentTimestampException(
					Msg.getString(
							"CommonDocumentTimestampCreator.ExFileReadOnly", new Object[] { locator.getFullName() })); //$NON-NLS-1$
		}
		return locator;
	}

	public IDigester getDigester() {
		// The argument may be a ready digester or an algorithm name; anything else is turned into
		// a string, and a missing value becomes "null".
		Object digest = getArgs().get(ARG_DIGESTER);
		if (digest instanceof IDigester) {
			return (IDigester) digest;
		}
		String digestAlgorithmName = String.valueOf(digest);
		try {
			return DigestTools.createDigester(digestAlgorithmName);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm does not fail the run; it is logged and SHA1 is used instead.
			Log.log(Level.SEVERE,
					"Hash algorithm '" + digest + "' not supported. Using SHA1.", //$NON-NLS-1$ //$NON-NLS-2$

					e);
			try {
				return DigestTools.createDigester("SHA1"); //$NON-NLS-1$
			} catch (NoSuchAlgorithmException e1) {
				// SHA1 is expected to be always available
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * The {@link ILocator} to which the signed document should be saved.
	 * 
	 * @return The locator to which the signed document should be saved.
	 */
	protected ILocator getLocator() {
		return ArgTools.getLocator(getArgs(), ARG_LOCATOR, null,
				LocatorFactory.get());
	}

	/**
	 * Returns the file extension that will be used to create external locator
	 * files.
	 * 
	 * @return The extension used for signature container files.
	 */
	protected String getLocatorExtension() {
		String locatorExtension = ArgTools.getString(getArgs(),
				ARG_LOCATOREXTENSION, null);
		// Both null and empty count as unset and fall back to the default extension.
		if (StringTools.isEmpty(locatorExtension)) {
			locatorExtension = getLocatorExtensionDefault();
		} else {
			return locatorExtension;
		}

		return locatorExtension;
	}

	protected String getLocatorExtensionDefault() {
		return "ts"; //$NON-NLS-1$
	}

	/**
	 * The timestamp device to be used for signing
	 * 
	 * @return The timestamp device to be used for signing.
	 */
	protected Object getTimestampDevice() {
		// An explicit device argument wins; the service name is looked up only when no device is
		// given, and null is returned when neither is set.
		Object timestampDevice = getArgs().get(ARG_TIMESTAMPDEVICE);
		if (timestampDevice == null) {
			String timeStampServiceName = ArgTools.getString(getArgs(),
					ARG_TIMESTAMPSERVICENAME, null);
			if (!StringTools.isEmpty(timeStampServiceName)) {
				timestampDevice = TimestampTools.lookupDevice(timeStampServiceName);
			}
		}
		return timestampDevice;
	}

	public String getTimestampServiceName() {
		return ArgTools.getString(getArgs(), ARG_TIMESTAMPSERVICENAME, null);
	}

	/**
	 * Whether we will add the signature container to the previous signature
	 * container or not.
	 * 
	 * @return {@code true} if we are to append to the previous signature container or
	 *         document.
	 */
	protected abstract boolean isAppend();

	/**
	 * Checks if the professional license is authorized for this system and
	 * installation.
	 * 
	 * @return Boolean
	 */
	protected boolean isAuthorized() {
		if (!LicenseEnvironment.get().isAuthorizedProfessional()) {
			return false;
		}
		return true;
	}

	/**
	 * Whether we will attach signature containers as external files or not.
	 * 
	 * @return {@code true} if external attachments are created for all signature
	 *         containers.
	 */
	protected abstract boolean isCreateAttachment();

	/**
	 * Whether we will overwrite a preexistent file with the signed output or
	 * not.
	 * 
	 * @return {@code true} if the signed document overwrites the previous document
	 *         file.
	 */
	protected abstract boolean isOverwrite();
}
