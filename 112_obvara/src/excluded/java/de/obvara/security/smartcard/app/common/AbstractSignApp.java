/*
 * Implements the shared signing flow for card holder applications. sign requires a selected card
 * holder certificate, decodes the message as an ASN.1 DigestInfo, records its hash algorithm name,
 * authenticates, counts the use and hands the unchanged message to the subclass's basicSign. Each
 * time a hash name is set, the algorithm parameter spec is rebuilt from the mechanism detected for
 * that name. initialize gathers the canonical hash names of all mechanisms of all bindings,
 * falling back to DIGEST_ALGORITHMS_ALL when none name any. createPSOInput turns the DigestInfo
 * into the bytes that a mechanism's input encoding expects.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

abstract public class AbstractSignApp extends AbstractCardHolderApplication
		implements ISignApplication {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until initialize has run.
	 */
	private Collection<String> supportedHashAlgorithmNames = null;
	/**
	 * Set by setHashAlgorithmName, which sign calls for every message; detectMechanismSupports
	 * filters mechanisms by it.
	 */
	private String hashAlgorithmName;
	private AlgorithmParameterSpec algorithmParameterSpec;

	/**
	 * Receives the message exactly as passed to sign, still DigestInfo-encoded; authentication and
	 * the use count already happened, and a CardApplicationException thrown here resets the
	 * security state.
	 */
	abstract protected byte[] basicSign(byte[] message)
			throws CardApplicationException;

	protected AlgorithmParameterSpec createAlgorithmParameterSpec()
			throws CardApplicationException {
		// With no hash name there is nothing to select a mechanism by, so the spec is null.
		if (getHashAlgorithmName() == null) {
			return null;
		}
		IMechanism mechanism = detectMechanism();
		return createAlgorithmParameterSpec(mechanism);
	}

	/**
	 * Maps the mechanism's output encoding to a spec: a null mechanism or encoding gives null,
	 * "PSS" gives a PSS spec for the current hash name, and any other name throws.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec(
			IMechanism mechanism) throws CardApplicationException {
		if (mechanism == null) {
			return null;
		}
		String outputEncodingAlgorithmName = mechanism
				.getOutputEncodingAlgorithmName();
		if (outputEncodingAlgorithmName == null) {
			return null;
		}
		if ("PSS".equals(outputEncodingAlgorithmName)) {
			return createAlgorithmParameterSpecPSS(getHashAlgorithmName());
		}
		throw new CardApplicationException("encoding "
				+ outputEncodingAlgorithmName + " not supported");
	}

	protected AlgorithmParameterSpec createAlgorithmParameterSpecPSS(
			String hashAlgorithmName) {
		DigestAlgorithm digestAlgorithm = DigestAlgorithm.lookupAlgorithm(hashAlgorithmName);
		// The digest OID names both the message digest and the MGF1 digest, getSize() gives the
		// salt length, and trailer field 1 is the standard PSS trailer.
		return new PSSParameterSpec(digestAlgorithm.getOid(), "MGF1",
				new MGF1ParameterSpec(digestAlgorithm.getOid()), digestAlgorithm.getSize(),
				1);
	}

	/**
	 * Expects message to be a DigestInfo. A null or "DigestInfo" input encoding sends it
	 * unchanged, "Raw" sends only the hash value, "PSS" sends the PSS-encoded hash, and any other
	 * name throws.
	 */
	protected byte[] createPSOInput(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		String inputEncodingAlgorithmName = mechanism
				.getInputEncodingAlgorithmName();
		if (inputEncodingAlgorithmName == null) {
			return message;
		}
		if ("DigestInfo".equals(inputEncodingAlgorithmName)) {
			return message;
		}
		if ("Raw".equals(inputEncodingAlgorithmName)) {
			// Only the bare hash is sent, e.g. a 51-byte SHA-256 DigestInfo becomes its 32-byte
			// hash value.
			IDigest digestInfo = parseDigest(message);
			return digestInfo.getBytes();
		}

		if ("PSS".equals(inputEncodingAlgorithmName)) {
			try {
				IDigest digestInfo = parseDigest(message);
				PSSEncoding pss = new PSSEncoding();
				// The encoded block is sized to the certificate's key bit size, and the digester
				// follows the DigestInfo's algorithm, so PSS hashes with the same function as the
				// message.
				pss.setDerEncoded(false);
				pss.setIntendedLengthBits(getCardHolderCertificate()
						.getKeyBitSize());

				pss.setDigester(DigestTools.createDigester(digestInfo.getAlgorithmName()));
				// The salt length equals the length of the hash value.
				pss.setSaltLength(digestInfo.getBytes().length);
				return pss.encode(digestInfo.getBytes());
			} catch (Exception e) {
				// Any failure here, including one from the certificate or digester lookup, is
				// reported as one CardApplicationException carrying the cause.
				throw CardApplicationException.create("encoding failed", e);
			}
		}
		throw new CardApplicationException("encoding "
				+ inputEncodingAlgorithmName + " not supported");

	}

	/**
	 * A mechanism that names no hash algorithms is judged by the superclass. One that does accepts
	 * any request when no hash is demanded, and otherwise only if DigestAlgorithm.contains finds
	 * the demanded name in its list.
	 */
	@Override
	protected boolean detectMechanismSupports(IMechanism mechanism)
			throws CardApplicationException {
		// check for a demanding hash algorithm
		List hashAlgorithmNames = mechanism.getHashAlgorithmNames();
		if ((hashAlgorithmNames == null) || hashAlgorithmNames.isEmpty()) {
			return super.detectMechanismSupports(mechanism);
		}
		String demandedHashName = getHashAlgorithmName();
		if (demandedHashName == null) {
			return true;
		}
		return DigestAlgorithm.contains(hashAlgorithmNames, demandedHashName);
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// The selected certificate wins; otherwise the loop returns on its first pass, so the
		// first binding decides, and null means there are no bindings.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		for (Iterator iter = getBindings().iterator(); iter.hasNext();) {
			CardApplicationBinding binding = (CardApplicationBinding) iter.next();
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "SignApp"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// A set, so bindings whose keys share an algorithm yield one entry.
		Set<String> results = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			String algorithmName = binding.getCardHolderCertificateInfo()
					.getPrivateKeyInfo().getEncryptionAlgorithmName();
			results.add(algorithmName);
		}
		return results;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedHashAlgorithmNames;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// initialize available digest algorithms
		Set<String> algorithms = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			for (Iterator iterM = binding.getMechanisms().iterator(); iterM
					.hasNext();) {
				IMechanism mechanism = (IMechanism) iterM.next();
				for (Iterator iterA = DigestAlgorithm.lookupAlgorithms(
						mechanism.getHashAlgorithmNames()).iterator(); iterA
						.hasNext();) {
					DigestAlgorithm algorithm = (DigestAlgorithm) iterA.next();
					// Canonical names in a set keep one entry per digest even when mechanisms name
					// it differently.
					algorithms.add(algorithm.getCanonicalName());
				}
			}
		}
		// When no mechanism names a hash, every known digest is offered.
		if (algorithms.isEmpty()) {
			algorithms.addAll(DIGEST_ALGORITHMS_ALL);
		}
		setSupportedHashAlgorithmNames(algorithms);
	}

	protected IDigest parseDigest(byte[] message)
			throws CardApplicationException {
		try {
			return DigestTools.decode(message);
		} catch (Exception e) {
			throw new CardApplicationException(
					"message must be a ASN.1 DigestInfo");
		}

	}

	protected void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws CardApplicationException {
		this.hashAlgorithmName = hashAlgorithmName;
		// Rebuilding the spec runs mechanism detection with the new name, so this setter can
		// throw.
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	protected void setSupportedHashAlgorithmNames(
			Collection<String> supportedHashAlgorithmNames) {
		this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
	}

	@Override
	final public byte[] sign(byte[] message) throws CardApplicationException {
		if (getCardHolderCertificate() == null) {
			throw new CardApplicationException("key not specified");
		}
		// Decoding first makes a message that is not a DigestInfo fail before any authentication.
		IDigest digest = parseDigest(message);
		// The message's own hash name steers mechanism detection in basicSign.
		setHashAlgorithmName(digest.getAlgorithmName());
		authenticate();
		try {
			// The count rises before signing, so a failed attempt still counts.
			incUseCount();
			return basicSign(message);
		} catch (CardApplicationException e) {
			// Only card application failures reset the security state before being rethrown;
			// cleanup runs in every case.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
