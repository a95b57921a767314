/*
 * Implements the signing side of a JCA signature engine whose private key lives on a device.
 * Update calls feed data into an IDigester. engineSign then asks the stored key's device for a
 * signer application, authenticates it, hands it the finished digest and returns the encoded
 * signature it produces. The digester and the current DevicePrivateKey are shared state, and
 * engineInitSign must run before engineSign because the signer is built from the stored key.
 * Subclasses choose which keys are accepted through checkPrivateKey, and may change the default
 * digester and the signer arguments.
 */
package de.obvara.security.jca.device;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.digest.NullDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.util.concurrent.ExecutionException;

/**
 * A JCA SignatureSpi that signs by calling a signer app.
 * 
 * <p>
 * This SignatureSpi is signer-device specific as we use some device-specific app
 * via an application manager.
 */
abstract public class DeviceSignatureSpi extends SignatureSpi {

	/**
	 * Argument key for the RSA signature encoding in the signer arguments; the PSS subclass puts
	 * RSAENCODING_RSASSAPSS under it.
	 */
	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	public static final String RSAENCODING_RSA = "RSA";

	public static final String RSAENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * Digester exactly as given to the constructor, null included, so subclasses can tell whether
	 * a hash was fixed at construction.
	 */
	private final IDigester initialDigester;

	/**
	 * Digester that engineUpdate feeds: the initial one or, if that was null, the one from
	 * createDefaultDigester.
	 */
	private IDigester digester;

	/**
	 * Set by engineInitSign and cleared by cleanup; engineSign builds its signer from it.
	 */
	private DevicePrivateKey privateKey;

	public DeviceSignatureSpi(IDigester digester)
			throws GeneralSecurityException {
		super();
		this.initialDigester = digester;
		// A null digester falls back to the overridable default, a NullDigester here and SHA1 in
		// the PSS subclass; the override runs before any subclass fields are initialized.
		if (this.initialDigester == null) {
			setDigester(createDefaultDigester());
		} else {
			setDigester(this.initialDigester);
		}
	}

	/**
	 * Must throw InvalidKeyException for keys the subclass cannot sign with; engineInitSign calls
	 * it before casting.
	 */
	abstract protected void checkPrivateKey(PrivateKey privateKey)
			throws InvalidKeyException;

	/**
	 * Called by engineSign before authentication; a missing signer or one that is not basic ends
	 * the signature with SignatureException.
	 */
	protected void checkSigner(ISigner signer) throws SignatureException {
		if (signer == null) {
			throw new SignatureException("ISigner cannot be created");
		}
		if (!signer.isBasic()) {
			throw new SignatureException("ISigner must be on basic level");
		}
	}

	/**
	 * Runs before init, so a signature never mixes data from an earlier use and a new init starts
	 * without a key.
	 */
	protected void cleanup() {
		getDigester().reset();
		setPrivateKey(null);
	}

	protected IDigester createDefaultDigester() throws NoSuchAlgorithmException {
		return new NullDigester();
	}

	/**
	 * Starts from createSignerArgs, adds the key's certificate as signerIdentifier and its
	 * password as signerPassword, then asks the key's device for an ISigner. With a concrete
	 * digester the signer must list that algorithm name and is told to use it. Creation failures
	 * become SignatureException.
	 */
	protected ISigner createSigner(DevicePrivateKey devicePrivateKey)
			throws SignatureException {
		IArgs allArgs = createSignerArgs();
		ArgTools.putPath(allArgs, "signerIdentifier",
				devicePrivateKey.getPrincipal().getX509PublicKeyCertificate());
		// An empty password is left out instead of being sent to the device.
		if (!CryptoTools.isEmpty(devicePrivateKey.getPassword())) {
			ArgTools.putPath(allArgs, "signerPassword",
					devicePrivateKey.getPassword());
		}
		try {
			ISigner signer = (ISigner) devicePrivateKey.getDevice()
					.createApplication(ISigner.class.getName(), allArgs);
			// check the digest algorithm capability of the signer only if a
			// concrete one has been defined
			if (!(getDigester() instanceof NullDigester)) {
				if (!signer.getSupportedHashAlgorithmNames().contains(
						getDigester().getAlgorithmName())) {
					throw new SignatureException(
							"ISigner does not support "
									+ getDigester().getAlgorithmName());
				}
				// Tells the signer which hash produced the digest it will receive.
				signer.setHashAlgorithmName(getDigester().getAlgorithmName());
			}
			return signer;
		} catch (SecurityApplicationException e) {
			throw new SignatureException("Cannot create signer app: "
					+ e.getMessage(), e);
		} catch (ObjectCreationException e) {
			throw new SignatureException("Cannot create signer app: "
					+ e.getMessage(), e);
		}
	}

	protected IArgs createSignerArgs() {
		return Args.create();
	}

	@Override
	protected Object engineGetParameter(String param)
			throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey)
			throws InvalidKeyException {
		// Runs before the key check, so a rejected key leaves the engine with no key rather than
		// the previous one.
		cleanup();
		checkPrivateKey(privateKey);
		// checkPrivateKey has already thrown InvalidKeyException for any key the subclass rejects.
		setPrivateKey((DevicePrivateKey) privateKey);
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params)
			throws InvalidAlgorithmParameterException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Order matters: authenticate before digestFinal, and dispose plus digester reset in finally so
	 * a failed signature still resets the digester; the key stays for further signatures.
	 */
	@Override
	protected byte[] engineSign() throws SignatureException {
		// A new signer is created per signature and disposed in finally, so no signer outlives one
		// call.
		ISigner tmpSigner = createSigner(getPrivateKey());
		try {
			checkSigner(tmpSigner);
			((IAuthenticatedApplication) tmpSigner).authenticate().get();
			IDigest digest = getDigester().digestFinal();
			ToBeSignedData tbs = ToBeSignedData.create(digest);
			IConversation<ISignatureData> conversation = tmpSigner.sign(tbs);
			// The driver runs the signing conversation to its end; its result carries the encoded
			// signature bytes.
			return ConversationDriver.get().get(conversation)
					.getEncodedSignature();
		} catch (ExecutionException e) {
			// The SecurityApplicationException extracted from the wrapped failure becomes the
			// cause.
			SecurityApplicationException cause = ExceptionTools.unwrapTyped(e,
					SecurityApplicationException.class);
			throw new SignatureException(e.getLocalizedMessage(), cause);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller still sees the interruption.
			Thread.currentThread().interrupt();
			throw new SignatureException(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new SignatureException(e.getLocalizedMessage(), e);
		} finally {
			tmpSigner.dispose();
			getDigester().reset();
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			// The single byte goes through a one-element stream because the digester reads only
			// streams.
			getDigester().digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			// Rethrown unchecked because engineUpdate cannot declare IOException.
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			// Only b[off] to b[off+len-1] are read; for example off 2 and len 3 digest b[2], b[3]
			// and b[4].
			getDigester().digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			throw new IllegalStateException("byte array input stream failed");
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		throw new UnsupportedOperationException();
	}

	protected IDigester getDigester() {
		return digester;
	}

	protected IDigester getInitialDigester() {
		return initialDigester;
	}

	public DevicePrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * The constructor calls this, so an override runs before the subclass's own fields are set.
	 */
	protected void setDigester(IDigester digester)
			throws InvalidAlgorithmParameterException {
		this.digester = digester;
	}

	public void setPrivateKey(DevicePrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
