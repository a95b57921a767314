package de.obvara.security.jca.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.digest.NullDigester;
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

/**
 * An abstract Signature SPI that delegates all operations to an
 * {@link ISigner}. The actual implementation will be created as an plain
 * {@link ISigner}.
 * 
 */
public abstract class DeviceSignatureSpi extends SignatureSpi {
	/**
	 * Convenience parameter key for parameter alias <code>RSA</code>.
	 * <p>
	 * RSA as rsa signature encoding returns the basic signature. Not padded
	 * (e.g. by PKCS1 v1.5) and without encoding (e.g. ASN1). Thus it can be
	 * used to implement own encodings or other paddings.
	 * </p>
	 */
	public static final String RSAENCODING_RSA = "RSA";

	/**
	 * Convenience parameter key for parameter alias <code>RSASSA-PSS</code>.
	 */
	public static final String RSAENCODING_RSASSAPSS = "RSASSA-PSS";

	/**
	 * Parameter key to define the rsa signature encoding.
	 */
	public static final String ARG_RSASIGNATUREENCODING = "rsaSignatureEncoding";

	/**
	 * The digester chosen at construction is kept apart from the current one so subclasses can
	 * tell a fixed algorithm from a default.
	 */
	private final IDigester initialDigester;
	private IDigester digester;
	private DevicePrivateKey privateKey;

	public DeviceSignatureSpi(IDigester digester) throws GeneralSecurityException {
		super();
		initialDigester = digester;

		// check if we have an initially fixed set digester or need to create
		// the default one
		if (initialDigester == null) {
			// With no digester given, a NullDigester is used, so the data passed in is signed as
			// given.
			setDigester(createDefaultDigester());
		} else {
			setDigester(initialDigester);
		}
	}

	protected abstract void checkPrivateKey(PrivateKey privateKey) throws InvalidKeyException;

	protected void checkSigner(ISigner signer) throws SignatureException {
		// sanity checks on the signer
		if (signer == null) {
			throw new SignatureException("ISigner cannot be created"); //$NON-NLS-1$
		}
		// Only a basic signer is accepted, since the digest is formed here and must not be wrapped
		// again by the signer.
		if (!signer.isBasic()) {
			throw new SignatureException("ISigner must be on basic level"); //$NON-NLS-1$
		}
	}

	protected void cleanup() {
		// Resets the digest state and drops the key before a new init, so no earlier use leaks in.
		getDigester().reset();
		setPrivateKey(null);
	}

	protected IDigester createDefaultDigester() throws NoSuchAlgorithmException {
		return new NullDigester();
	}

	protected ISigner createSigner(DevicePrivateKey privateKey) throws SignatureException {
		IArgs signerArgs = createSignerArgs();
		ArgTools.putPath(signerArgs, "signerIdentifier",
			privateKey.getPrincipal().getX509PublicKeyCertificate());
		// A password is passed only when it is non-empty; otherwise the device may prompt or need
		// none.
		if (!CryptoTools.isEmpty(privateKey.getPassword())) {
			ArgTools.putPath(signerArgs, "signerPassword", privateKey.getPassword());
		}
		try {
			ISigner signer = (ISigner) privateKey.getDevice()
					.createApplication(ISigner.class.getName(), signerArgs);
			// A NullDigester names no algorithm, so no hash name is set on the signer.
			if (!(getDigester() instanceof NullDigester)) {
				if (signer.getSupportedHashAlgorithmNames().contains(getDigester().getAlgorithmName())) {
					signer.setHashAlgorithmName(getDigester().getAlgorithmName());
				} else {
					throw new SignatureException(
							"ISigner does not support " + getDigester().getAlgorithmName()); //$NON-NLS-1$
				}
			}
			return signer;
		} catch (SecurityApplicationException e) {
			throw new SignatureException("Cannot create signer app: " + e.getMessage(), e); //$NON-NLS-1$
		} catch (ObjectCreationException e) {
			throw new SignatureException("Cannot create signer app: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	protected IArgs createSignerArgs() {
		return Args.create();
	}

	@Override
	protected Object engineGetParameter(String name) throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey newPrivateKey) throws InvalidKeyException {
		// Clearing first means a failed key check leaves no earlier key behind.
		cleanup();
		checkPrivateKey(newPrivateKey);
		// The cast is safe only because checkPrivateKey accepted the key.
		setPrivateKey((DevicePrivateKey) newPrivateKey);
	}

	@Override
	protected void engineInitVerify(PublicKey publicKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		throw new UnsupportedOperationException();

	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		// The signer is created anew for each signature and disposed in finally.
		ISigner signer = createSigner(getPrivateKey());
		try {
			checkSigner(signer);
			signer.authenticate();
			// perform raw signature, this is preceding any encodings with
			// DigestInfo
			return signer.sign(getDigester().digestFinal().getEncoded());
		} catch (SignatureException e) {
			// Signature exceptions are passed on unchanged; all others are wrapped.
			throw e;
		} catch (Exception e) {
			throw new SignatureException(e.getLocalizedMessage(), e);
		} finally {
			signer.dispose();
			// After signing, successful or not, the digest state is reset; the key stays, so signing
			// again needs no new initSign.
			getDigester().reset();
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		try {
			getDigester().digestUpdate(new ByteArrayInputStream(new byte[] { b }));
		} catch (IOException e) {
			// from bytearray inputstream - this cannot happen
			throw new IllegalStateException("byte array input stream failed"); //$NON-NLS-1$
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) {
		try {
			getDigester().digestUpdate(new ByteArrayInputStream(b, off, len));
		} catch (IOException e) {
			// from bytearray inputstream - this cannot happen
			throw new IllegalStateException("byte array input stream failed"); //$NON-NLS-1$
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

	protected void setDigester(IDigester digester) throws InvalidAlgorithmParameterException {
		this.digester = digester;
	}

	public void setPrivateKey(DevicePrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
