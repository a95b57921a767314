package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.device.IPrincipalSupport;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.expression.ConstantResolver;
import de.obvara.tools.expression.ResolveProperty;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * The basic interface for signature ports.
 * 
 */
public interface ISigner extends ISecurityApplication, IPrincipalSupport {

	public static final String ARG_BATCH = "batch";

	public static final String ARG_DIGEST_SIGNER = "digestSigner";

	public static final String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	public static final String ARG_SIGNER_PASSWORD = "signerPassword";

	public static final String ARG_INCLUDE_CERTIFICATE_CHAIN = "includeCertificateChain";

	public static final String ARG_INCLUDE_CERTIFICATE_PATH = "includeCertificatePath";

	public static final String ARG_SUPPORTED_HASH_ALGORITHMS = "supportedHashAlgorithms";

	public static final String ARG_PREFERRED_HASH_ALGORITHM = "preferredHashAlgorithm";

	public static final String ARG_HASH_ALGORITHM = "hashAlgorithm";

	public static final String ARG_ALGORITHM_PARAMETER_SPEC = "algorithmParameterSpec";

	public static final String ARG_SIGNATURE_EVIDENCE = "signatureEvidence";

	public static final String ARG_PROCESSING_MESSAGE = "processingMessage";

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	/**
	 * Attribute key under which the signer certificate is stored.
	 */
	public final static Object ATTR_CERTIFICATE = new Attribute("certificate");

	/**
	 * Build the certificate path.
	 * 
	 * Result is available via {@link #getCertificatePath()}.
	 * 
	 * @see #getCertificatePath()
	 */
	@Deprecated
	void buildCertificatePath();

	/** the {@link AlgorithmParameterSpec} for the signature algorithm */
	AlgorithmParameterSpec getAlgorithmParameterSpec();

	/**
	 * The approximated container size for variable length signature containers like
	 * CMS/PKCS#7 or ETSI CAdES.
	 * 
	 * @return The approximated container size
	 */
	int getApproximatedContainerSize();

	/**
	 * the certificate chain path.
	 * 
	 * @return The certificate chain as derived from the device certificates.
	 */
	IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * The primary certificate for the signer.
	 * <p>
	 * This is the end certificate (holding the private key to be used for signing).
	 * 
	 * @return The primary certificate for the signer.
	 */
	default IX509PublicKeyCertificate getCertificate() {
		// The end certificate is the first element of the path; a null or empty path gives null.
		IX509PublicKeyCertificate[] tmpPath = getCertificatePath();
		if ((tmpPath == null) || (tmpPath.length == 0)) {
			return null;
		}
		return tmpPath[0];
	}

	/***
	 * the current encryption algorithm name.
	 * 
	 * For accessing properties of the sign algorithm to be used. If not signing
	 * operation is active we may use the algorithm of the end certificate.
	 * 
	 * @return String
	 */
	String getEncryptionAlgorithmName();

	String getHashAlgorithmName();

	/***
	 * the preferred hash algorithm name.
	 * 
	 * The value may be preset by the device and returned by this call.
	 * 
	 * @return String
	 */
	String getPreferredHashAlgorithmName();

	/**
	 * The target signature format of this signer.
	 * <p>
	 * 
	 * @return The target signature format of this signer.
	 */
	SignatureFormat getSignatureFormat();

	/***
	 * the complete list of supported hash algorithms.
	 * 
	 * @return Collection
	 */
	Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * When a {@link ISigner} is basic, resources and services may be shared with other
	 * {@link ISigner} instances.
	 * 
	 * @return when <code>true</code>, this is a "basic" signer that shares
	 *         resources with other signers.
	 */
	boolean isBasic();

	/**
	 * Build the resolver for issuer of the target security certificate (for dialogs
	 * like certificate selection).
	 * <p>
	 * 
	 * @return Build the resolver for issuer of the target security certificate (for
	 *         dialogs like certificate selection).
	 */
	@ResolveProperty(property = "issuer")
	default public Object resolveIssuer() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// Without a certificate an empty constant resolver is returned, so lookups of the issuer
		// property still resolve to a value.
		return certificate == null ? new ConstantResolver("") : new X500SimpleName(certificate.getIssuerX500Principal()); //$NON-NLS-1$
	}

	/**
	 * Build the resolver for subject of the target security certificate (for dialogs
	 * like certificate selection)..
	 * <p>
	 * 
	 * @return Build the resolver for subject of the target security certificate (for
	 *         dialogs like certificate selection)..
	 */
	@ResolveProperty(property = "subject")
	default public Object resolveSubject() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// Same fallback as for the issuer: with no certificate the subject resolves to an empty
		// constant instead of null.
		return certificate == null ? new ConstantResolver("") : new X500SimpleName(certificate.getSubjectX500Principal()); //$NON-NLS-1$
	}

	void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException;

	void setSignatureFormat(SignatureFormat family);

	void setSignatureOptions(SignatureOptions signatureOptions);

	/**
	 * Sign {@link IToBeSignedData}.
	 */
	IConversation<ISignatureData> sign(IToBeSignedData data);

	/**
	 * Fails when no batch is open; otherwise it cancels every pending task.
	 */
	IConversation<Void> signAbort();

	/**
	 * Opens a batch; fails when one is already open.
	 */
	IConversation<Void> signBegin();

	/**
	 * Signs every queued task in order and closes the batch, whether it succeeds or fails.
	 */
	IConversation<ISignatureDataList> signCommit();

	IConversation<Void> signPrepare();
}
