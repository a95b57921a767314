package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.cms.attribute.encoder.IAttributeEncoder;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilder;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The default {@link IPKCS7Signer}: creates a CMS SignedData over a digest with the signer's key.
 * The CMS is assembled by a {@link CMSSignatureContainerBuilder}; the attribute providers added
 * here contribute the signed and unsigned attributes of the signer info.
 */
public class PKCS7Signer implements IPKCS7Signer {

	/**
	 * Room reserved for the CMS structure around signature value and certificates.
	 */
	private static final int BASE_CONTAINER_SIZE = 2 * 1024;

	/**
	 * Lets an old style attribute provider take part in the builder's attribute encoding.
	 */
	private class AttributeProviderEncoder implements IAttributeEncoder {

		private final IAttributeProvider provider;

		AttributeProviderEncoder(IAttributeProvider provider) {
			this.provider = provider;
		}

		@Override
		public Attribute getAttribute(ICMSSignatureContainerBuilder container,
				CMS cms, SignerInfo signerInfo, ISignatureData signatureData)
				throws IOException {
			// The digest is read from the outer builder, which sign sets before run. The provider
			// gets the outer PKCS7Signer as its signer.
			return provider.getAttribute(cms, signerInfo, builder.getDigest(),
					PKCS7Signer.this);
		}

		@Override
		public boolean isToBeSigned() {
			return provider.isToBeSigned();
		}
	}

	private final CMSSignatureContainerBuilder builder;

	/**
	 * Identity map: the wrapper is found by reference, so removal ignores any equals override of
	 * the providers.
	 */
	private final Map<IAttributeProvider, IAttributeEncoder> encoders = new IdentityHashMap<>();

	/**
	 * Kept apart from the map to preserve registration order for the size estimate.
	 */
	private final List<IAttributeProvider> attributeProviders = new ArrayList<>();

	public PKCS7Signer(ISigner signer) {
		super();
		builder = new CMSSignatureContainerBuilder();
		builder.setSigner(signer);
	}

	/**
	 * A builder holding the signer and digest of a signing operation, as the attribute encoders of
	 * the CMS package need them.
	 */
	static ICMSSignatureContainerBuilder builderFor(IPKCS7Signer signer,
			IDigest digest) {
		// For a PKCS7Signer its shared builder is returned, holding the digest of its current sign
		// call; the digest argument is not used then.
		if (signer instanceof PKCS7Signer) {
			return ((PKCS7Signer) signer).getBuilder();
		}
		// Any other signer gets a fresh builder with just signer and digest.
		CMSSignatureContainerBuilder result = new CMSSignatureContainerBuilder();
		result.setSigner(signer.getDigestSigner());
		result.setDigest(digest);
		return result;
	}

	@Override
	public synchronized void addAttributeProvider(
			IAttributeProvider attributeProvider) {
		IAttributeEncoder encoder = new AttributeProviderEncoder(attributeProvider);
		// Map, list and builder are updated together under the lock, so the size estimate and
		// removal match what the builder holds.
		encoders.put(attributeProvider, encoder);
		attributeProviders.add(attributeProvider);
		builder.addAttributeProvider(encoder);
	}

	@Override
	public void addPostProcessor(ISignatureContainerEntryProcessor postProcessor) {
		builder.addPostProcessor(postProcessor);
	}

	/**
	 * The signer's own estimate of its container plus the room the attribute providers ask for.
	 */
	@Override
	public synchronized int getApproximatedContainerSize() {
		// Example: 2048 base + signer estimate 6000 + two providers asking 500 each gives 9048.
		int size = BASE_CONTAINER_SIZE;
		ISigner signer = getDigestSigner();
		if (signer != null) {
			size += signer.getApproximatedContainerSize();
		}
		for (IAttributeProvider provider : attributeProviders) {
			size += provider.getApproximatedContentSize();
		}
		return size;
	}

	/**
	 * @return The builder assembling the CMS.
	 */
	public CMSSignatureContainerBuilder getBuilder() {
		return builder;
	}

	@Override
	public ISigner getDigestSigner() {
		return builder.getSigner();
	}

	@Override
	public synchronized void removeAttributeProvider(
			IAttributeProvider attributeProvider) {
		// An unknown provider changes nothing in the builder.
		IAttributeEncoder encoder = encoders.remove(attributeProvider);
		attributeProviders.remove(attributeProvider);
		if (encoder != null) {
			builder.removeAttributeProvider(encoder);
		}
	}

	@Override
	public void setIncludeCertificates(boolean includeCertificates) {
		builder.setIncludeCertificates(includeCertificates);
	}

	@Override
	public CMSSignatureContainer sign(IDigest digest) throws IOException,
			SecurityApplicationException {
		return sign(digest, null, null);
	}

	@Override
	public CMSSignatureContainer sign(IDigest digest, byte[] encodedDocument)
			throws IOException, SecurityApplicationException {
		return sign(digest, encodedDocument, null);
	}

	/**
	 * Sign digest; a given document is embedded in the CMS (attached signature). The third value
	 * is the object identifier of the encapsulated content type, data if null.
	 */
	@Override
	public synchronized CMSSignatureContainer sign(IDigest digest,
			byte[] encodedDocument, String contentType) throws IOException,
			SecurityApplicationException {
		// Digest, content and content type are set on the shared builder right before run. The
		// method is synchronized so that parallel sign calls cannot mix their settings.
		builder.setDigest(digest);
		// A null document leaves the signature detached; "content.bytes" only names the locator.
		builder.setContent(encodedDocument == null ? null : new ByteArrayLocator(
				encodedDocument, "content.bytes"));
		builder.setContentType(contentType);
		try {
			return builder.run().get();
		} catch (InterruptedException e) {
			// The interrupt flag is restored before the interruption is reported as IOException.
			Thread.currentThread().interrupt();
			throw new IOException("signing interrupted", e);
		} catch (ExecutionException e) {
			// The builder's failure is unwrapped so callers see the original IOException or
			// SecurityApplicationException. Anything else is wrapped, and the ExecutionException
			// itself is wrapped if it has no cause.
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			if (cause instanceof SecurityApplicationException) {
				throw (SecurityApplicationException) cause;
			}
			throw new SecurityApplicationException(cause == null ? e : cause);
		}
	}
}
