/*
 * Signs a digest document by handing its precomputed hash to a CMS signature container builder,
 * without reading the document content itself. basicSign copies the signer's args and adds the
 * hash, the signer, the attribute certificates and the timestamp device. It then picks a builder
 * factory from those args, with CAdES when none is given, and runs the builder as a conversation.
 * When that conversation completes, the container records the source as its signed content, is
 * copied to a destination derived from the source, and is re-pointed there. Failures raised before
 * the conversation starts come back as a failed conversation holding a DocumentSignerException.
 */
package de.obvara.security.document.type.digest.signature;

import de.obvara.document.type.digest.DigestDocument;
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
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

public class DigestDocumentSigner extends DeviceBasedDocumentSigner {

	private static final String FORMAT_CAdES_PAdES = "CAdES/PAdES";

	private static final String FORMAT_CAdES = "CAdES";

	protected DigestDocumentSigner(DigestDocumentSignerFactory factory,
			DigestDocument document) {
		super(factory, document);
	}

	protected IConversation<ISignatureContainer> basicSign(IDigester digester) {
		try {
			ILocator source = getDocument().getLocator();
			ILocator destination = createDestinationLocator(source);
			IDigest digest = ((DigestDocument) getDocument()).getImpl();
			// Working on a copy keeps the keys added below out of the signer's own args.
			IArgs args = getArgs().copy();
			args.put("hash", digest);
			args.put("signer",
					getDigestSigner());
			args.put("attributeCertificates",
					getAttributeCertificates());
			// pass the device used for timestamping
			args.put("timestampDevice",
					getTimestampDevice());
			// retrieve the implementing factory from args, CAdES by default
			IFactory<ICMSSignatureContainerBuilder> factory = CMSSignatureContainerBuilder
					.getFactory(args,
							CMSSignatureContainerBuilderFactoryCAdES.get());
			// create builder for the signature container
			ICMSSignatureContainerBuilder builder = factory.createInstance(args);
			IConversation<CMSSignatureContainer> conversation = builder.run();
			// This step runs only when the builder's conversation completes, so the destination is
			// written only for a finished container.
			return conversation.thenApply(given -> {
				CMSSignatureContainer container = given;
				container.setSignedContentLocator(source);
				saveToDestination(container, destination);
				return container;
			});
		} catch (DocumentSignerException ex) {
			// Already the expected type, so it is passed on without being wrapped again.
			return Conversation.failed(ex);
		} catch (Exception ex) {
			return Conversation
					.failed(new DocumentSignerException(ex.getLocalizedMessage(), ex));
		}
	}

	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		// The extension comes from getLocatorExtension on the args, with
		// getLocatorExtensionDefault ("p7s") as the fallback; subclasses can change that default
		// by overriding the method.
		AttachmentLocatorStrategy strategy = AttachmentLocatorStrategy
				.create(getArgs());
		strategy
				.setExtension(AttachmentLocatorStrategy.getLocatorExtension(getArgs(),
						getLocatorExtensionDefault()));
		return strategy;
	}

	protected String getLocatorExtensionDefault() {
		return "p7s";
	}

	@Override
	protected String getSignedDocManipulationMessage() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The copy reads from the container's current locator, so it must run before setLocator
	 * replaces that locator with the destination; afterwards the container refers to the saved
	 * copy.
	 */
	protected void saveToDestination(CMSSignatureContainer container,
			ILocator destination) throws Exception {
		ILocator sourceLocator = container.getLocator();
		LocatorTools.copy(sourceLocator, destination);
		container.setLocator(destination);
	}

}
