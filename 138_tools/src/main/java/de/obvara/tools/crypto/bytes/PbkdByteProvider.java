package de.obvara.tools.crypto.bytes;

import de.obvara.tools.crypto.api.IByteProvider;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * An {@link IByteProvider} for key material derived from a password and a
 * salt with PBKDF2 (HMAC SHA-256). The bytes are derived once in
 * {@link #init()}.
 */
public class PbkdByteProvider implements IByteProvider {

	/**
	 * Defaults are 10000 iterations and 16 bytes of output.
	 */
	private int iterations = 10000;

	private int size = 16;

	private IByteProvider passwordProvider;

	private IByteProvider saltProvider;

	private byte[] bytes;

	public PbkdByteProvider() {
		super();
	}

	@Override
	public synchronized byte[] getBytes() throws IOException {
		// The bytes are derived only once. Later changes to providers, iterations or size take
		// effect only through another init().
		if (bytes == null) {
			init();
		}
		// Returns a copy, so callers may change or wipe it without touching the cached key.
		return bytes.clone();
	}

	public int getIterations() {
		return iterations;
	}

	public IByteProvider getPasswordProvider() {
		return passwordProvider;
	}

	public IByteProvider getSaltProvider() {
		return saltProvider;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Derive the bytes.
	 */
	public synchronized void init() {
		byte[] password = null;
		byte[] salt = null;
		try {
			password = passwordProvider.getBytes();
			// Without a salt provider the salt is empty.
			salt = saltProvider == null ? new byte[0] : saltProvider.getBytes();
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(
					new SHA256Digest());
			generator.init(password, salt, iterations);
			KeyParameter key = (KeyParameter) generator
					.generateDerivedParameters(size * 8);
			bytes = key.getKey();
		} catch (IOException e) {
			throw new IllegalStateException("key derivation failed", e); //$NON-NLS-1$
		} finally {
			if (password != null) {
				// The password copy is wiped even when derivation fails.
				Arrays.fill(password, (byte) 0);
			}
		}
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public void setPasswordProvider(IByteProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	public void setSaltProvider(IByteProvider saltProvider) {
		this.saltProvider = saltProvider;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
