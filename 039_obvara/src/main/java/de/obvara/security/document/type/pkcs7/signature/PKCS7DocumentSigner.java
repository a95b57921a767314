/*
 * Signs a document into a PKCS#7/CMS signature file, either detached or with the content embedded.
 * basicSign digests the source and passes the digest and signing settings to a CMS container
 * builder. When the builder finishes, the result can be merged with signatures already in the
 * destination file. It is then copied to the destination, with later reads going to that file.
 * Failures reach the caller as a failed conversation, not as a thrown exception.
 */
package de.obvara.security.document.type.pkcs7.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSExtender;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilder;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilderFactoryCAdES;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.processor.signature.AttachmentLocatorStrategy;
import de.obvara.security.processor.signature.DeviceBasedDocumentSigner;
import de.obvara.security.processor.signature.DocumentSignerException;
import de.obvara.security.processor.signature.SignatureLocatorCreationStrategy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Create a signed document with as {@link de.obvara.asn1.cms.CMS} signature
 * creator.
 */
public class PKCS7DocumentSigner extends DeviceBasedDocumentSigner {
	/**
	 * Reads the "embedDocument" flag, defaulting to false, which means a detached signature. The
	 * flag picks between a content entry in the builder args and the p7m or p7s default extension.
	 */
	static public boolean isEmbedDocument(IArgs args) {
		return ArgTools.getBoolStrict(args, "embedDocument", false); //$NON-NLS-1$
	}

	private final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7DocumentSigner(PKCS7DocumentSignerFactory clazz,
			IDocument<?> doc) {
		super(clazz, doc);
	}

	/**
	 * Merges the signatures of the CMS already stored at destination into the container's CMS. A
	 * destination that is not signed data is rejected with a DocumentSignerException, and read
	 * errors are wrapped in one.
	 */
	protected void appendCMS(CMSSignatureContainer container,
			ILocator destination) throws DocumentSignerException {
		InputStream is = null;
		try {
			is = destination.getInputStream();
			CMS cms = CMS.createFromInputStream(is);
			if (!cms.isSignedData()) {
				throw new DocumentSignerException(Msg.getString(
						"PKCS7DocumentSigner.ExNotSignatureFile", //$NON-NLS-1$
						destination.getPath()));
			}
			// The extender changes the container's CMS in place, so its caches are cleared
			// afterwards.
			CMSExtender extender = new CMSExtender(container.getCms());
			extender.addSignatures(cms);
			container.clearCaches();
		} catch (IOException e) {
			String msg = Msg.getString(
					"PKCS7DocumentSigner.ExIORead", destination.getPath()); //$NON-NLS-1$
			throw new DocumentSignerException(msg, e);
		} finally {
			// The stream is closed on success and on failure alike.
			StreamTools.close(is);
		}
	}

	/**
	 * Runs the consistency check first, then builds a CMS container from the digest of the source
	 * document. The follow-up step runs once the builder's conversation delivers a container.
	 */
	protected IConversation<ISignatureContainer> basicSign(
			IDigester digester) {
		try {
			checkSignedDocumentConsistency();
			ILocator source = getDocument().getLocator();
			ILocator destination = createDestinationLocator(source);
			IDigest digest = LocatorTools.digest(source, digester);

			// Works on a copy, so the entries added below do not change this signer's own args.
			IArgs args = getArgs().copy();
			args.put("hash", digest); //$NON-NLS-1$
			// Content is only passed for an embedded signature; a detached one carries just the
			// hash.
			if (isEmbedDocument()) {
				args.put("content", source); //$NON-NLS-1$
			}
			args.put("signer", getDigestSigner()); //$NON-NLS-1$
			args.put("attributeCertificates", getAttributeCertificates()); //$NON-NLS-1$
			args.put("timestampDevice", getTimestampDevice()); //$NON-NLS-1$
			// to get the proper type for the container generated
			IFactory<ICMSSignatureContainerBuilder> factory = CMSSignatureContainerBuilder
					.getFactory(args,
							CMSSignatureContainerBuilderFactoryCAdES.get());
			// The builder factory comes from the args, with the CAdES builder factory also passed
			// in.
			ICMSSignatureContainerBuilder builder = factory.createInstance(args);
			IConversation<CMSSignatureContainer> conversation = builder.run();
			return conversation.thenApply((container) -> {
				container.setSignedContentLocator(source);
				// Appending must happen before saving, because saving overwrites the destination
				// file that appendCMS reads.
				if (isAppend(destination)) {
					appendCMS(container, destination);
				}
				saveToDestination(container, destination);
				return container;
			});
		} catch (DocumentSignerException e) {
			// Signer errors are returned as they are, while any other exception is wrapped with
			// the cause's message appended.
			return Conversation.failed(e);
		} catch (Exception e) {
			String msg = Msg.getString("PKCS7DocumentSigner.ExUnexpected"); //$NON-NLS-1$
			msg += " - " + ExceptionTools.getMessage(e); //$NON-NLS-1$
			return Conversation.failed(new DocumentSignerException(msg, e));
		}
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		// Builds the attachment strategy from the args and sets its extension, which comes from
		// the args or else from the p7m/p7s default.
		AttachmentLocatorStrategy strategy = AttachmentLocatorStrategy
				.create(getArgs());
		strategy.setExtension(AttachmentLocatorStrategy.getLocatorExtension(
				getArgs(), getLocatorExtensionDefault()));
		return strategy;
	}

	@Override
	protected String getLocatorExtensionDefault() {
		if (isEmbedDocument()) {
			return "p7m"; //$NON-NLS-1$
		} else {
			return "p7s"; //$NON-NLS-1$
		}
	}

	@Override
	protected String getSignedDocManipulationMessage() {
		return Msg.getString("PKCS7DocumentSigner.ErrorDocInconsistency"); //$NON-NLS-1$
	}

	/**
	 * The length is only read when the file exists. An existing but empty destination is
	 * overwritten, not appended to.
	 */
	protected boolean isAppend(ILocator destination) throws IOException {
		// append only if the destination already holds data and appending is
		// requested.
		return destination.exists()
				&& destination.getLength() > 0
				&& AttachmentLocatorStrategy.isAppend(getArgs());
	}

	protected boolean isEmbedDocument() {
		return isEmbedDocument(getArgs());
	}

	/**
	 * Copies the container's current data to destination, then points the container at
	 * destination. The container is only repointed after the copy succeeds.
	 */
	protected void saveToDestination(CMSSignatureContainer container,
			ILocator destination) throws DocumentSignerException {
		ILocator sourceLocator = container.getLocator();
		// write the resulting signature
		try {
			LocatorTools.copy(sourceLocator, destination);
		} catch (IOException e) {
			String msg = Msg.getString("PKCS7DocumentSigner.ExIOWrite", //$NON-NLS-1$
					destination.getPath());
			throw new DocumentSignerException(msg, e);
		}
		container.setLocator(destination);
	}
}
