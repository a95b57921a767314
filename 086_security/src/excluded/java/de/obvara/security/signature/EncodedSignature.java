/*
 * Wraps a raw signature value with its signer certificate and any extra certificates, and acts as
 * a signature container whose only entry is itself. The static create methods turn an algorithm
 * OID and optional encoded parameters into a digest name, an encoding scheme and a parameter spec.
 * They then build the instance and replace the OID that the constructor derived with the OID they
 * were given. Attributes, signing time, signed document and content digest are not carried, so
 * those getters return empty maps or null.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A signature with all encoding data available.
 * 
 */
public class EncodedSignature extends AbstractSignatureContainer implements
		ISignatureEntry {

	/**
	 * Element 0 is the signer certificate; the elements after it are returned by
	 * getAdditionalCertificates.
	 */
	private final IX509PublicKeyCertificate[] certificates;

	private final String hashAlgorithmName;

	private final String encodingSchemeName;

	/**
	 * Not final: the constructor fills it from deriveAlgorithmOid, and create or setAlgorithmOid
	 * may replace it afterwards.
	 */
	private String algorithmOid;

	/**
	 * create sets it only for the PSS OID; callers of the constructors may pass any spec or null.
	 */
	private final AlgorithmParameterSpec algorithmParameterSpec;

	public static EncodedSignature create(byte[] signature,
			String algorithmOid, byte[] algorithmParameterSpecData,
			IX509PublicKeyCertificate certificate)
			throws GeneralSecurityException {
		// Without a fallback hash name, an OID whose digest cannot be resolved ends in
		// NoSuchAlgorithmException.
		return create(signature, algorithmOid, algorithmParameterSpecData,
				certificate, null);
	}

	public static EncodedSignature create(byte[] signature,
			String algorithmOid, byte[] algorithmParameterSpecData,
			IX509PublicKeyCertificate certificate, String hashAlgorithmName)
			throws GeneralSecurityException {
		AlgorithmParameterSpec algorithmParameterSpec = null;
		String encodingSchemeName = null;
		String digestAlgorithmName;
		// OID of RSASSA-PSS
		if ("1.2.840.113549.1.1.10".equals(algorithmOid)) { //$NON-NLS-1$
			// For PSS the digest is carried in the encoded parameters rather than in the OID, so
			// they are required; a null result is rejected just below.
			PSSParameterSpec pssAlgorithmParameterSpec = AlgorithmTools
					.toAlgorithmParameterSpec(algorithmParameterSpecData, "PSS", //$NON-NLS-1$
							PSSParameterSpec.class);
			if (pssAlgorithmParameterSpec == null) {
				throw new NoSuchAlgorithmException(
						"RSASSA-PSS without algorithm parameters"); //$NON-NLS-1$
			}
			digestAlgorithmName = DigestAlgorithm.lookupAlgorithm(
					pssAlgorithmParameterSpec.getDigestAlgorithm())
					.getCanonicalName();
			encodingSchemeName = "EMSA-PSS"; //$NON-NLS-1$
			algorithmParameterSpec = pssAlgorithmParameterSpec;
		} else {
			// For other OIDs both names come from the OID itself. Only an RSA encryption name gets
			// the PKCS1Type1 scheme; any other encryption name leaves encodingSchemeName null.
			digestAlgorithmName = SignatureAlgorithm
					.getHashAlgorithmName(algorithmOid);
			String encryptionAlgorithmName = SignatureAlgorithm
					.getEncryptionAlgorithmName(algorithmOid);
			if ("RSA".equals(encryptionAlgorithmName)) { //$NON-NLS-1$
				encodingSchemeName = "PKCS1Type1"; //$NON-NLS-1$
			}
		}
		// The caller's hashAlgorithmName is only a fallback, and a digest resolved from the OID or
		// the PSS parameters takes precedence over it.
		if (digestAlgorithmName == null) {
			digestAlgorithmName = hashAlgorithmName;
		}
		if (digestAlgorithmName == null) {
			throw new NoSuchAlgorithmException(
					"Digest algorithm for " + algorithmOid + " unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		EncodedSignature result = new EncodedSignature(signature,
				encodingSchemeName, algorithmParameterSpec, digestAlgorithmName,
				certificate);
		// Replaces the OID that the constructor derived from the key and names, so the instance
		// reports exactly the OID it was created from.
		result.setAlgorithmOid(algorithmOid);
		return result;
	}

	/**
	 * Wraps the single certificate in a one-element array, so a null certificate is rejected by
	 * the array constructor.
	 */
	public EncodedSignature(byte[] signature, String encodingSchemeName,
			AlgorithmParameterSpec algorithmParameterSpec,
			String hashAlgorithmName, IX509PublicKeyCertificate certificate) {
		this(signature, encodingSchemeName, algorithmParameterSpec,
				hashAlgorithmName,
				new IX509PublicKeyCertificate[] { certificate });
	}

	/**
	 * Create a new instance. The first certificate in <code>certificates</code>
	 * is assumed to be the signer certificate.
	 * 
	 * @param signature
	 * @param encodingSchemeName
	 * @param algorithmParameterSpec
	 * @param hashAlgorithmName
	 * @param certificates
	 */
	public EncodedSignature(byte[] signature, String encodingSchemeName,
			AlgorithmParameterSpec algorithmParameterSpec,
			String hashAlgorithmName, IX509PublicKeyCertificate[] certificates) {
		super(signature);
		this.encodingSchemeName = encodingSchemeName;
		this.algorithmParameterSpec = algorithmParameterSpec;
		this.hashAlgorithmName = hashAlgorithmName;
		// All fields must be assigned before deriveAlgorithmOid runs, because it reads the hash
		// name, the encoding scheme and the signer certificate through getters.
		this.certificates = certificates;
		// Only the signer slot is checked here. An empty array fails at this point with an index
		// exception.
		if (certificates[0] == null) {
			throw new IllegalArgumentException("No certificate available"); //$NON-NLS-1$
		}
		algorithmOid = deriveAlgorithmOid();
	}

	public EncodedSignature(byte[] signature, String encodingSchemeName,
			String hashAlgorithmName, IX509PublicKeyCertificate certificate) {
		this(signature, encodingSchemeName, null, hashAlgorithmName,
				certificate);
	}

	public EncodedSignature(byte[] signature, String encodingSchemeName,
			String hashAlgorithmName, IX509PublicKeyCertificate[] certificate) {
		this(signature, encodingSchemeName, null, hashAlgorithmName,
				certificate);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	/**
	 * Because the constructor calls this method, an override in a subclass runs before that
	 * subclass's own fields are initialised.
	 */
	protected String deriveAlgorithmOid() {
		return SignatureAlgorithm.createOID(getEncryptionAlgorithmName(),
				getHashAlgorithmName(), getEncodingSchemeName());
	}

	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Supplies the entry validator from the pkcs1 validation package and the timestamp default
		// state factory; other adapter types go to the superclass. Each call builds a new object.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new EncodedSignatureEntryValidator();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		} else {
			return super.getAdapter(clazz);
		}
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		// Copies into an ArrayList because Arrays.asList is fixed-size and would throw on remove.
		// Dropping index 0 keeps every certificate after the signer, so three certificates give a
		// list of two.
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>(
				Arrays.asList(getCertificates()));
		result.remove(0);
		return result;
	}

	public String getAlgorithmOid() {
		return algorithmOid;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public byte[] getBytes() {
		// Casts the object held by the superclass; the constructors pass the signature array to
		// super, so this is that array.
		return (byte[]) getImpl();
	}

	public IX509PublicKeyCertificate[] getCertificates() {
		return certificates;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream"; //$NON-NLS-1$
	}

	@Override
	public Date getCreationTime() {
		// Delegates to getSigningTime, which returns null here, so no creation time is known.
		return getSigningTime();
	}

	@Deprecated
	public String getDigestAlgorithmName() {
		return getHashAlgorithmName();
	}

	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// Read from the signer certificate's public key, so it follows the certificate rather than
		// the OID; for example, an RSA certificate reports RSA.
		return getSignerCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		// The signature is its own container entry, so the list holds exactly this object.
		return Collections.singletonList(this);
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public ILocator getLocator() {
		// Builds a new locator over the raw bytes on each call, named by getTypedName.
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public byte[] getSignatureBytes() {
		return getBytes();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public ILocator getSignedDocument() {
		return null;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		return certificates[0];
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	public String getTypedName() {
		return "signature.p1s"; //$NON-NLS-1$
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public void setAlgorithmOid(String algorithmOid) {
		this.algorithmOid = algorithmOid;
	}

}
