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
 * A signer as a high level API abstraction.
 * 
 * 
 */
public interface ISigner extends ISecurityApplication, IPrincipalSupport {

	public static final String ARG_BATCH = "batch"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the digest signer.
	 */
	public static final String ARG_DIGEST_SIGNER = "digestSigner"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the signer from a given "name"
	 * identifier.
	 */
	public static final String ARG_SIGNER_IDENTIFIER = "signerIdentifier"; //$NON-NLS-1$

	public static final String ARG_SIGNER_PASSWORD = "signerPassword"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the signer with the
	 * certificate chain to be tested for this signer.
	 */
	public static final String ARG_INCLUDE_CERTIFICATE_CHAIN = "includeCertificateChain"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the signer with the
	 * certificate path built from the signers certificate.
	 */
	public static final String ARG_INCLUDE_CERTIFICATE_PATH = "includeCertificatePath"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the signer with the currently
	 * supported hash algorithms. This argument may be a Collection or a String
	 * with comma separated list entries.
	 */
	public static final String ARG_SUPPORTED_HASH_ALGORITHMS = "supportedHashAlgorithms"; //$NON-NLS-1$

	public static final String ARG_PREFERRED_HASH_ALGORITHM = "preferredHashAlgorithm"; //$NON-NLS-1$

	public static final String ARG_HASH_ALGORITHM = "hashAlgorithm"; //$NON-NLS-1$

	/**
	 * An ISigner {@link IArgs} parameter to build the signer with the
	 * {@link AlgorithmParameterSpec} to be used.
	 */
	public static final String ARG_ALGORITHM_PARAMETER_SPEC = "algorithmParameterSpec"; //$NON-NLS-1$

	public static final String ARG_SIGNATURE_EVIDENCE = "signatureEvidence"; //$NON-NLS-1$

	public static final String ARG_PROCESSING_MESSAGE = "processingMessage"; //$NON-NLS-1$

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel"; //$NON-NLS-1$

	/**
	 * Attribute key for attaching a certificate to the signer.
	 */
	public static final Object ATTR_CERTIFICATE = new Attribute("certificate");

	/**
	 * Build the certificate path for the certificate associated with this
	 * signer.
	 */
	@Deprecated
	public void buildCertificatePath();

	public AlgorithmParameterSpec getAlgorithmParameterSpec();

	public int getApproximatedContainerSize();

	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * 
	 * 
	 * @return The first certificate of the certificate path, or null.
	 */
	public default IX509PublicKeyCertificate getCertificate() {
		// The signer's certificate is taken to be at index 0 of the path. A null or empty path
		// gives null.
		IX509PublicKeyCertificate[] path = getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		if (path != null && path.length != 0) {
			cert = path[0];
		}
		return cert;
	}

	/**
	 * Get the name of the {@link ISignatureFormat} encryption algorithm used by
	 * this signer.
	 * 
	 * @return The name of the {@link ISignatureFormat} encryption algorithm.
	 */
	public String getEncryptionAlgorithmName();

	public String getHashAlgorithmName();

	public String getPreferredHashAlgorithmName();

	public SignatureFormat getSignatureFormat();

	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * 
	 * @return True, if this signer needs (device) specific integration aspects
	 *         or is usable in each run environment (e.g. mobile).
	 */
	public boolean isBasic();

	/**
	 * This backs the "issuer" expression property with the first certificate's issuer name.
	 */
	@ResolveProperty(property = "issuer")
	public default Object resolveIssuer() {
		IX509PublicKeyCertificate[] certs = getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		// With no certificate, an empty-string constant is returned, so expressions resolve to
		// empty text and not to null.
		if (certs == null || certs.length == 0) {
			cert = null;
		} else {
			cert = certs[0];
		}

		if (cert != null) {
			return new X500SimpleName(cert.getIssuerX500Principal());
		}
		return new ConstantResolver(""); //$NON-NLS-1$
	}

	/**
	 * This backs the "subject" expression property, with the same first-certificate and empty
	 * fallback rules as resolveIssuer.
	 */
	@ResolveProperty(property = "subject")
	public default Object resolveSubject() {
		IX509PublicKeyCertificate[] certs = getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		if (certs == null || certs.length == 0) {
			cert = null;
		} else {
			cert = certs[0];
		}

		if (cert != null) {
			return new X500SimpleName(cert.getSubjectX500Principal());
		}
		return new ConstantResolver(""); //$NON-NLS-1$

	}

	/**
	 * Set the name of the {@link ISignatureFormat} hash algorithm used by this
	 * signer.
	 * 
	 * @param hashAlgorithmName
	 *            The name of the {@link ISignatureFormat} digest algorithm to
	 *            set.
	 */
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException;

	public void setSignatureFormat(SignatureFormat signatureFormat);

	public void setSignatureOptions(SignatureOptions signatureOptions);

	public IConversation<ISignatureData> sign(IToBeSignedData toBeSignedData);

	public IConversation<Void> signAbort();

	public IConversation<Void> signBegin();

	/**
	 * The {@link ISignatureData} instances created by this signer.
	 * 
	 * @return An {@link IConversation} providing the
	 *         {@link ISignatureDataList} created by this signer.
	 */
	public IConversation<ISignatureDataList> signCommit();

	public IConversation<Void> signPrepare();

}
