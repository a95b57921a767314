package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Collections;
import java.util.List;

/**
 * A one-shot wrapper for PKCS#1 signature data.
 * 
 * 
 */
public class EncodedSignature extends
		AbstractSignatureContainer<EncodedSignatureEntry> {

	private final List<IX509PublicKeyCertificate> certificates;

	private final AlgorithmSpec<DigestAlgorithm> hashAlgorithmSpec;

	private final AlgorithmSpec<SignatureAlgorithm> signatureAlgorithmSpec;

	private final EncodedSignatureEntry entry;

	public static EncodedSignature create(byte[] data,
			String signatureAlgorithmOid, byte[] signatureParameters,
			IX509PublicKeyCertificate certificate) throws GeneralSecurityException {
		return create(data, signatureAlgorithmOid, signatureParameters, certificate, null);
	}
	
	public static EncodedSignature create(byte[] data,
										  String signatureAlgorithmOid, byte[] signatureParameters,
										  IX509PublicKeyCertificate certificate,
										  String digestName) throws GeneralSecurityException {
		DigestAlgorithm digestAlgorithm;
		SignatureAlgorithm signatureAlgorithm;

		signatureAlgorithm = SignatureAlgorithm
				.lookupAlgorithmCanonical(signatureAlgorithmOid);
		if (signatureAlgorithm == null) {
			throw new NoSuchAlgorithmException("Unknown signature algorithm "
					+ signatureAlgorithmOid);
		}
		// This stays null for all non-PSS algorithms.
		AlgorithmParameterSpec signatureParams = null;
		// With PSS the digest comes from the parameters rather than from the algorithm OID. That
		// is why they must be present and decodable.
		if (signatureAlgorithm.getEncodingAlgorithm() == EncodingAlgorithm.ALG_PSS) {
			// PSS is an exception to the rule. The digest algorithm is contained within the
			// parameters, but you directly need the "other" DigestAlgorithm for the rest
			// of the processing pipeline
			PSSParameterSpec pssParams = AlgorithmTools.toAlgorithmParameterSpec(signatureParameters,
					"PSS", PSSParameterSpec.class);
			if (pssParams == null) {
				throw new NoSuchAlgorithmException(
						"RSASSA-PSS without algorithm parameters");
			}
			signatureParams = pssParams;
			// This may be null if the PSS digest name is not known, and then the digestName
			// fallback below applies.
			digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(pssParams
					.getDigestAlgorithm());
		} else {
			// The hash is derived from the combined signature OID. It is null when the OID names
			// no specific digest.
			digestAlgorithm = SignatureAlgorithm
					.getHashAlgorithm(signatureAlgorithmOid);
		}
		// digestName is used only as a last resort. A null or unknown name ends in
		// NoSuchAlgorithmException.
		if (digestAlgorithm == null) {
			digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(digestName);
			if (digestAlgorithm == null) {
				throw new NoSuchAlgorithmException("Digest algorithm for "
						+ signatureAlgorithmOid + " is unknown");
			}
		}
		return new EncodedSignature(data,
				new AlgorithmSpec<SignatureAlgorithm>(signatureAlgorithm,
						signatureParams),
				new AlgorithmSpec<DigestAlgorithm>(digestAlgorithm),
				certificate);
	}

	/**
	 * Create a new EncodedSignature instance.
	 * 
	 * @param encoded
	 *            The encoded binary signature data.
	 * @param signatureAlgorithmSpec
	 *            The identifier of the signature algorithm used.
	 * @param hashAlgorithmSpec
	 *            The message digest algorithm used.
	 * @param signerCertificate
	 *            The certificate of the signer.
	 */
	public EncodedSignature(byte[] encoded,
			AlgorithmSpec<SignatureAlgorithm> signatureAlgorithmSpec,
			AlgorithmSpec<DigestAlgorithm> hashAlgorithmSpec,
			IX509PublicKeyCertificate signerCertificate) {
		// Passing a null certificate yields a one-element list holding null. It passes the
		// emptiness check, but getSignerCertificate then returns null.
		this(encoded, signatureAlgorithmSpec, hashAlgorithmSpec,
				Collections.singletonList(signerCertificate));
	}

	/**
	 * Create a new EncodedSignature instance.
	 * 
	 * @param encoded
	 *            The encoded binary signature data.
	 * @param signatureAlgorithmSpec
	 *            The identifier of the signature algorithm used.
	 * @param hashAlgorithmSpec
	 *            The message digest algorithm used.
	 * @param certificates
	 *            The certificates, the signer certificate first.
	 */
	public EncodedSignature(byte[] encoded,
			AlgorithmSpec<SignatureAlgorithm> signatureAlgorithmSpec,
			AlgorithmSpec<DigestAlgorithm> hashAlgorithmSpec,
			List<IX509PublicKeyCertificate> certificates) {
		// The raw bytes serve as the backend impl, and getBytes casts them back.
		super(encoded);
		// An empty list is rejected because getSignerCertificate and
		// EncodedSignatureEntry.getAdditionalCertificates both read index 0.
		if (certificates.isEmpty()) {
			throw new IllegalArgumentException("No certificate available");
		}
		this.signatureAlgorithmSpec = signatureAlgorithmSpec;
		this.hashAlgorithmSpec = hashAlgorithmSpec;
		// The list is kept as given, not copied; later changes by the caller show through.
		this.certificates = certificates;
		// The entry must be created last, since it reads this container's fields.
		this.entry = new EncodedSignatureEntry(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Both validator adapters are created fresh on each call. Everything else falls through to
		// the base class container validator lookup.
		if (clazz == ISignatureEntryValidator.class) {
			return clazz.cast(new EncodedSignatureEntryValidator());
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return clazz.cast(new TimestampEntryDefaultStateFactory());
		}
		return super.getAdapter(clazz);
	}

	/**
	 * Return the encoded signature data.
	 * 
	 * @return The encoded signature data.
	 */
	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	/**
	 * The X509 certificates identifying the signature.
	 * <p>
	 * The signing certificate is the first one in this list, following
	 * certificates are intermediate certificates up to the trust anchor.
	 * <p>
	 * Typically the trust anchor or even more intermediate certificates are
	 * missing.
	 * 
	 * @return The X509 certificates identifying the signature
	 */
	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	@Override
	public List<EncodedSignatureEntry> getEntries() {
		// There is always exactly one entry, so getSize is 1.
		return Collections.singletonList(getEntry());
	}

	public EncodedSignatureEntry getEntry() {
		return entry;
	}

	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return hashAlgorithmSpec;
	}

	public ILocator getLocator() {
		// The locator is built fresh on every call over the same byte array.
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return signatureAlgorithmSpec;
	}

	/**
	 * Always null: this container never holds the signed document.
	 */
	public ILocator getSignedDocument() {
		return null;
	}

	/**
	 * For convenience, return the signer certificate which is usually the first
	 * in the list of certificates.
	 * 
	 * @return The signer certificate from the {@link EncodedSignature}
	 */
	public IX509PublicKeyCertificate getSignerCertificate() {
		return certificates.get(0);
	}

	public String getTypedName() {
		return "signature.p1s"; //$NON-NLS-1$
	}
}
