/*
 * A second JCA signature engine for signer applications, keyed by a DeviceSignerPrivateKey. Unlike
 * DeviceSignatureSpi, it creates and authenticates the signer once in engineInitSign and reuses it
 * in every following engineSign. Update calls feed the digester, and engineSign sends the final
 * digest. A PSSParameterSpec replaces the digester and adds RSASSA-PSS to the arguments the next
 * init uses, so it must be set before engineInitSign to reach the signer. Verification does
 * nothing and reports false.
 */
package de.obvara.security.jca.device;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.concurrent.ExecutionException;

/**
 * A JCA SignatureSpi that signs by calling a signer app.
 * 
 * <p>
 * This SignatureSpi is signer-device specific as we use some device-specific app
 * via an application manager.
 */
public class DeviceSignerSignatureSpi extends SignatureSpi {

	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	public static final String RSAENCODING_RSA = "RSA";

	public static final String RSAENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * Derives the hash name from the algorithm string. An unrecognized hash yields an engine with
	 * no digester, while a recognized hash with no digester implementation yields null.
	 */
	public static DeviceSignerSignatureSpi create(String algorithm) {
		String hashAlgorithmName = SignatureAlgorithm
				.deriveHashAlgorithmName(algorithm);
		DigestAlgorithm hashAlgorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(hashAlgorithmName);
		if (hashAlgorithm == null) {
			return new DeviceSignerSignatureSpi();
		}
		IDigester digester = null;
		try {
			digester = DigestTools.createDigester(hashAlgorithm
					.getCanonicalName());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return new DeviceSignerSignatureSpi(digester);
	}

	private IDigester digester;

	/**
	 * Passed to the key's createSigner on each init; engineSetParameter adds entries and nothing
	 * removes them.
	 */
	private IArgs signerArgs = Args.create();

	/**
	 * Signer authenticated in engineInitSign and reused by each later engineSign until the next
	 * init.
	 */
	private ISigner signer;

	public DeviceSignerSignatureSpi() {
	}

	public DeviceSignerSignatureSpi(IDigester digester) {
		this.digester = digester;
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) {
		// A key of the wrong type raises IllegalArgumentException rather than InvalidKeyException.
		if (!(privateKey instanceof DeviceSignerPrivateKey)) {
			throw new IllegalArgumentException();
		}
		ISigner signer = ((DeviceSignerPrivateKey) privateKey)
				.createSigner(signerArgs);
		if (signer == null) {
			throw new IllegalStateException("signer cannot be created");
		}
		if (!signer.isBasic()) {
			throw new IllegalStateException("signer must be on basic level");
		}
		// Blocks until authentication finishes; any failure, interruption included, becomes
		// IllegalStateException, and the field keeps its previous signer.
		try {
			((IAuthenticatedApplication) signer).authenticate().get();
		} catch (Exception e) {
			throw new IllegalStateException(
					"Cannot authenticate with signer app: " + e.getMessage(), e);
		}
		// Assigned only after authentication has succeeded.
		this.signer = signer;
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {

	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		// Null and spec types other than PSSParameterSpec are ignored without error.
		if (params instanceof PSSParameterSpec) {
			PSSParameterSpec pssParams = (PSSParameterSpec) params;
			DigestAlgorithm hashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(pssParams.getDigestAlgorithm());
			if (hashAlgorithm == null) {
				throw new InvalidAlgorithmParameterException("hash algorithm: "
						+ pssParams.getDigestAlgorithm());
			}
			try {
				// The new digester drops any data already given to update.
				digester = DigestTools.createDigester(hashAlgorithm
						.getCanonicalName());
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidAlgorithmParameterException(
						"hash algorithm: " + hashAlgorithm);
			}
			// Only the encoding argument is added; the spec's salt length and mask function are
			// not passed on.
			ArgTools.putPath(signerArgs, ARG_RSASIGNATUREENCODING,
					RSAENCODING_RSASSAPSS);
		}
	}

	@Override
	protected void engineSetParameter(String param, Object value)
			throws InvalidParameterException {
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			IDigest digest = digester.digestFinal();
			IToBeSignedData data = ToBeSignedData.create(digest);
			IConversation<ISignatureData> conversation = signer.sign(data);
			return ConversationDriver.get().get(conversation)
					.getEncodedSignature();
		} catch (ExecutionException e) {
			SecurityApplicationException cause = ExceptionTools.unwrapTyped(e,
					SecurityApplicationException.class);
			throw new SignatureException(e.getLocalizedMessage(), cause);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before rethrowing.
			Thread.currentThread().interrupt();
			throw new SignatureException(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new SignatureException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// The single byte goes through a one-element stream because the digester reads only
			// streams.
			digester.digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Digests b[off] to b[off+len-1]; for example off 0 and len 4 cover the first four
			// bytes.
			digester.digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		return false;
	}
}
