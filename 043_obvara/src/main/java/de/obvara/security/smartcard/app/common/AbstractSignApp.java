/*
 * Signs DER-encoded DigestInfo data with a key held on the card, leaving the card command itself
 * to subclasses through basicSign. sign parses the digest and stores its algorithm name as
 * per-message state. Setting that name recomputes the algorithm parameter spec from the mechanism
 * detected for it. sign then authenticates, counts the use and calls basicSign, resetting the
 * security state on card errors and always cleaning up. Mechanism detection uses the current hash
 * name to skip mechanisms whose hash list excludes it. initialize gathers the supported hash names
 * from every binding's mechanisms.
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

import jakarta.annotation.PostConstruct;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractSignApp extends AbstractCardHolderApplication
		implements ISignApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until initialize runs.
	 */
	private Collection<String> supportedHashAlgorithmNames = null;

	// use the hash algorithm name as a kind of state (it changes with every
	// message.)
	private String hashAlgorithmName;

	/**
	 * Recomputed on every setHashAlgorithmName call, so it always reflects the last message's
	 * hash.
	 */
	private AlgorithmParameterSpec algorithmParameterSpec;

	/**
	 * Receives the caller's DigestInfo bytes unchanged; createPSOInput is available for
	 * reformatting them.
	 */
	protected abstract byte[] basicSign(byte[] data)
			throws CardApplicationException;

	/**
	 * Null when no hash is set. Otherwise the mechanism chosen by detectMechanism, filtered
	 * through detectMechanismSupports, decides the spec.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec()
			throws CardApplicationException {
		if (getHashAlgorithmName() == null) {
			return null;
		}
		IMechanism mechanism = detectMechanism();
		return createAlgorithmParameterSpec(mechanism);
	}

	/**
	 * Only a PSS output encoding produces a spec. No mechanism or no output encoding gives null,
	 * and any other encoding name throws.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec(
			IMechanism mechanism) throws CardApplicationException {
		if (mechanism == null) {
			return null;
		} else {
			String name = mechanism.getOutputEncodingAlgorithmName();
			if (name == null) {
				return null;
			}
			if ("PSS".equals(name)) { //$NON-NLS-1$
				return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
			} else {
				throw new CardApplicationException("encoding " + name //$NON-NLS-1$
						+ " not supported"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A null or DigestInfo input encoding passes data through unchanged, and Raw strips the data
	 * to the bare hash bytes. PSS encodes the hash to the certificate key's bit size, with a salt
	 * as long as the hash; for example, SHA-256 gives a 32-byte salt. Unknown names throw.
	 */
	protected byte[] createPSOInput(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		String name = mechanism.getInputEncodingAlgorithmName();
		if (name == null) {
			return data;
		}
		if ("DigestInfo".equals(name)) { //$NON-NLS-1$
			return data;
		}
		if ("Raw".equals(name)) { //$NON-NLS-1$
			IDigest digest = parseDigest(data);
			return digest.getBytes();
		}
		if ("PSS".equals(name)) { //$NON-NLS-1$
			try {
				IDigest digest = parseDigest(data);
				PSSEncoding encoding = new PSSEncoding();
				encoding.setDerEncoded(false);
				// PSS requires a card holder certificate to size the encoding.
				encoding.setIntendedLengthBits(getCardHolderCertificate()
						.getKeyBitSize());
				encoding.setDigester(DigestTools.createDigester(digest
						.getAlgorithmName()));
				// The salt length equals the length of the hash value.
				encoding.setSaltLength(digest.getBytes().length);
				return encoding.encode(digest.getBytes());
			} catch (Exception e) {
				throw CardApplicationException.create("encoding failed", e); //$NON-NLS-1$
			}
		}
		throw new CardApplicationException("encoding " + name //$NON-NLS-1$
				+ " not supported"); //$NON-NLS-1$
	}

	/**
	 * Mechanisms without a hash list defer to the superclass. Otherwise a mechanism matches only
	 * when its list contains the current hash, or when no hash is set.
	 */
	@Override
	protected boolean detectMechanismSupports(IMechanism aMechanism)
			throws CardApplicationException {
		// if the mechanism does not specify hash algorithm names,
		// the decision is left to the superclass
		List<String> names = aMechanism.getHashAlgorithmNames();
		if (names == null || names.isEmpty()) {
			return super.detectMechanismSupports(aMechanism);
		}
		String current = getHashAlgorithmName();
		if (current == null) {
			// unspecified digest - every mechanism allowed, [security!]
			return true;
		}
		return DigestAlgorithm.contains(names, current);
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1"; //$NON-NLS-1$
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// Prefers the selected certificate's key. Otherwise the first binding in iteration order
		// is used, and null is returned when there are no bindings.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		// fall back to the first binding
		for (CardApplicationBinding binding : getBindings()) {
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
		// The set removes duplicates when several bindings share an algorithm.
		Set<String> names = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			names.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName());
		}
		return names;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedHashAlgorithmNames;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		Set<String> tempSupported = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			for (IMechanism mechanism : binding.getMechanisms()) {
				List<String> tempNames = mechanism.getHashAlgorithmNames();
				List<DigestAlgorithm> tempAlgorithms = DigestAlgorithm
						.lookupAlgorithms(tempNames);
				for (DigestAlgorithm tempAlgorithm : tempAlgorithms) {
					tempSupported.add(tempAlgorithm.getCanonicalName());
				}
			}
		}
		// An empty result means no mechanism named a known digest, so every algorithm is offered
		// rather than none.
		if (tempSupported.isEmpty()) {
			// no digest algorithm names could be determined, so offer all of
			// them.
			tempSupported.addAll(DIGEST_ALGORITHMS_ALL);
		}
		setSupportedHashAlgorithmNames(tempSupported);
	}

	/**
	 * Any decode failure becomes the same fixed message, and the original cause is not attached.
	 */
	protected IDigest parseDigest(byte[] data) throws CardApplicationException {
		try {
			return DigestTools.decode(data);
		} catch (Exception e) {
			throw new CardApplicationException(
					"message must be a ASN.1 DigestInfo"); //$NON-NLS-1$
		}
	}

	protected void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws CardApplicationException {
		// The field must be set before the spec is recomputed, because
		// createAlgorithmParameterSpec reads it.
		this.hashAlgorithmName = hashAlgorithmName;
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	protected void setSupportedHashAlgorithmNames(
			Collection<String> supportedHashAlgorithmNames) {
		this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
	}

	/**
	 * Sign a DER encoded digest.
	 * <p>
	 * The digest info must be DER encoded in a pkcs1 defined structure.
	 * Example: <code>
	 * 	 DigestInfo ::= SEQUENCE { 
	 *        digestAlgorithm DigestAlgorithmIdentifier, 
	 *        digest          Digest 
	 *   }
	 * </code>
	 * 
	 * @param data
	 *            DER encoded digest info.
	 * 
	 * @return The digital signature.
	 * @throws CardApplicationException
	 *             if the signing is rejected by the card.
	 */
	@Override
	public final byte[] sign(byte[] data) throws CardApplicationException {
		// The key check comes before parsing, so a missing certificate is reported even for
		// malformed data.
		if (getCardHolderCertificate() == null) {
			throw new CardApplicationException("key not specified");
		}
		IDigest digest = parseDigest(data);
		// The hash name is set before authenticate so mechanism detection and the parameter spec
		// match this message.
		setHashAlgorithmName(digest.getAlgorithmName());
		authenticate();
		try {
			incUseCount();
			return basicSign(data);
		} catch (CardApplicationException e) {
			// Only card application errors reset the security state; cleanup runs on every exit.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
