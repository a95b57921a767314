/*
 * Encodes a PDF signature as a CMS container. The signed byte range is digested with the
 * configured digester, the digest is put as hash into a copy of the builder args, and a builder
 * from the factory runs to produce the container. If the builder finishes at once, the encoded
 * container is returned directly. Otherwise an array of the approximated size is returned, and
 * when the builder's conversation completes, fillField writes the hex-encoded container into the
 * space reserved in the stored file. The conversation field links both paths for getConversation.
 * EC signers switch the filter name and add an R entry.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.st.STDocument;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.cms.validation.ResultValidationDataAppender;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

/**
 * This is a DSEncoding that uses a CMS detached graph as signature
 * representation.
 * 
 */
public abstract class DSECMSBased extends CommonPDDocumentSignatureEncoder {

	/**
	 * A special {@link IStoreSignatureField} for CMS based signature encoding.
	 */
	protected abstract class StoreSignatureFieldCMSBased extends
			StoreSignatureFieldEncoded {

		public StoreSignatureFieldCMSBased() {
			// Uses the PPKLite filter name when none is given.
			this(CN_ADOBE_PPKLITE);
		}

		public StoreSignatureFieldCMSBased(COSName filterName) {
			super(filterName);
		}

		protected void fillField(CMSSignatureContainer result)
				throws IOException {
			// The container bytes pass through encodeContent before hex encoding, and the
			// resulting string is written over the area reserved at the content position.
			byte[] content = LocatorTools.getBytes(result.getLocator());
			content = encodeContent(content);
			COSString signature = COSString.createHex(content);

			// insert signature into document
			long replaceAt = getContentPosition();
			// The reserved length bounds the write; replace either pads up to it or fails.
			int length = getContentProxy().getLength();
			STDocument stDoc = getPdSignature().cosGetDoc().stGetDoc();
			IRandomAccess randomAccess = stDoc.getRandomAccess();
			ISystemSecurityHandler securityHandler = stDoc
					.getWriteSecurityHandler();
			// The writer works on the document's own random access and write security handler, so
			// the bytes go straight into its underlying storage.
			COSWriter writer = new COSWriter(randomAccess, securityHandler);
			replace(signature, writer, replaceAt, length);
			// Keeps the in-memory content object in line with what was written.
			getContentProxy().setObject(signature);
		}

		@Override
		public int getApproximatedContentSize() {
			// The reserved space comes from the signer's own estimate of the container size.
			return getSigner().getApproximatedContainerSize();
		}

		@Override
		protected IDevice getDevice() {
			return getSigner().getDevice();
		}

		@Override
		public void initialize(PDSignature pdSignature) {
			super.initialize(pdSignature);
			// For EC signers the R entry is set to 109.
			if (isECSignature()) {
				pdSignature.cosSetField(COSName.create("R"), COSInteger
						.create(109));
			}
		}

		protected void replace(COSObject object, COSWriter writer,
				long position, int length) throws IOException {
			IRandomAccess data = writer.getRandomAccess();
			// The mark here and the reset in the finally block restore the original offset, even
			// if writing fails.
			data.mark();
			try {
				data.seek(position);
				if (object != null) {
					writer.writeObject(object);
				} else {
					writer.writeObject(COSNull.create());
				}
				long endPosition = position + length;
				// Worked example: with position 1000, length 200 and the object ending at 1150,
				// the remaining 50 bytes are filled with spaces up to 1200.
				if (data.getOffset() < endPosition) {
					long dif = endPosition - data.getOffset();
					byte[] padding = new byte[(int) dif];
					Arrays.fill(padding, (byte) 0x20);
					writer.write(padding);
				} else if (data.getOffset() > endPosition) {
					// we have a problem, no way to recover
					throw new IOException("Destroyed document, wrote more bytes than reserved!");
				}
			} finally {
				data.reset();
			}
		}

		@Override
		protected ISignatureData signByteRange(PDSignatureByteRange byteRange)
				throws SecurityApplicationException, IOException {
			//
			// 7. digest over the document stream, according to the ByteRange
			//
			IDigest digest = de.obvara.tools.digest.DigestTools.digest(
					getDigester(), byteRange);
			// copy the arguments to remain stateless
			IArgs args = getCmsBuilderArgs().copy();
			// setup hash argument.
			args.put("hash", digest);
			ICMSSignatureContainerBuilder cmsSignatureBuilder;
			try {
				// A fresh builder is created for each call, so no builder state is shared between
				// signatures.
				cmsSignatureBuilder = getCmsBuilderFactory().createInstance(
						args);
			} catch (ObjectCreationException e) {
				throw new SecurityApplicationException(e);
			}
			IConversation<CMSSignatureContainer> cmsSignatureContainer = cmsSignatureBuilder
					.run();
			// Synchronous path: the finished container is returned directly, and a completed
			// conversation is stored so that getConversation yields the same result.
			if (cmsSignatureContainer.isDone()) {
				try {
					CMSSignatureContainer cmsSignature = cmsSignatureContainer
							.get();
					ISignatureData result = createResult(cmsSignature);
					conversation = Conversation.completed(result);
					return result;
				} catch (IOException e) {
					throw e;
				} catch (ExecutionException e) {
					// Failures of the builder's conversation go through ExceptionTools.unwrapTyped
					// to become a SecurityApplicationException.
					throw ExceptionTools.unwrapTyped(e,
							SecurityApplicationException.class);
				} catch (Exception e) {
					throw new SecurityApplicationException(e);
				}
			}
			// Asynchronous path: the real container is written into the reserved space only when
			// the builder completes, and createResult then supplies the final signature data.
			conversation = cmsSignatureContainer.thenApply(cmsSignature -> {
				fillField(cmsSignature);
				return createResult(cmsSignature);
			});
			// An array of the approximated content size is returned at once; the real container
			// bytes arrive later through the conversation.
			return SignatureData.create(new byte[getApproximatedContentSize()]);
		}

	}

	/**
	 * Resolved once from the signer args in the constructor, with SHA-256 also handed to
	 * DigestTools.
	 */
	private final IDigester digester;

	private final IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory;

	/**
	 * Shared across calls and never changed here; signByteRange works on a copy.
	 */
	private final IArgs cmsBuilderArgs;

	/**
	 * Null until signByteRange runs; after that it holds the conversation of the latest signing
	 * done by this encoder.
	 */
	private IConversation conversation;


	public DSECMSBased(IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		super();
		digester = DigestTools.getDigester(cmsSignerArgs, "SHA-256");
		this.cmsBuilderFactory = cmsBuilderFactory;
		this.cmsBuilderArgs = cmsSignerArgs;
	}

	protected ISignatureData createResult(CMSSignatureContainer cmsSignature)
			throws IOException {
		ISignatureData result = null;
		byte[] encodedCms = LocatorTools.getBytes(cmsSignature.getLocator());
		IExtendedValidationData validationData = ResultValidationDataAppender
				.getValidationData(cmsSignature);
		// If validation data is attached to the container, the result is ExtendedSignatureData;
		// otherwise a plain SignatureData holds only the encoded CMS bytes.
		if (validationData == null) {
			result = SignatureData.create(encodedCms);
		} else {
			result = ExtendedSignatureData.create(encodedCms, null,
					validationData);
		}
		return result;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		COSName filterName = AbstractStoreSignatureField.CN_ADOBE_PPKLITE;
		// EC signers get the PPKMS filter name instead of PPKLite.
		if (isECSignature()) {
			filterName = AbstractStoreSignatureField.CN_ADOBE_PPKMS;
		}
		return createStoreSignatureField(filterName);
	}

	protected abstract StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName filterName);

	public IArgs getCmsBuilderArgs() {
		return cmsBuilderArgs;
	}

	public IFactory<ICMSSignatureContainerBuilder> getCmsBuilderFactory() {
		return cmsBuilderFactory;
	}

	@Override
	public IConversation getConversation() {
		// Until a signing has set it, the superclass conversation is used.
		if (conversation == null) {
			return super.getConversation();
		}
		return conversation;
	}

	/**
	 * Return the configured digester used for this encoding.
	 * 
	 * 
	 * @return The {@link IDigester} instance.
	 */
	public IDigester getDigester() {
		return digester;
	}

	protected ISigner getSigner() {
		// The signer is looked up from the builder args on each call rather than stored.
		return AdESSignerTools.getSigner(getCmsBuilderArgs());
	}

	protected boolean isECSignature() {
		String algo = getSigner().getEncryptionAlgorithmName();
		// Only the exact names ECDSA and EC count; a null name means the signer is not EC.
		return algo != null && (("ECDSA".equals(algo)) || ("EC".equals(algo)));
	}

}
