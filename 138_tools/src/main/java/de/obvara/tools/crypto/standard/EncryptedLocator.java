package de.obvara.tools.crypto.standard;

import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.bytes.StaticByteProvider;
import de.obvara.tools.locator.DelegatingLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.GeneralSecurityException;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * A {@link DelegatingLocator} that keeps the content of another locator
 * encrypted with a random key that lives only in this object, for temporary
 * data. The cipher factory should create CTR ciphers, so that
 * {@link #getRandomAccess()} works and the length is unchanged.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EncryptedLocator extends DelegatingLocator {

	private final ICipherFactory cipherFactory;

	private final SecretKeyParameter parameter;

	public EncryptedLocator(ILocator locator, ICipherFactory cipherFactory) {
		super(locator);
		this.cipherFactory = cipherFactory;
		// Each instance gets its own random IV, one block long, and its own random key of
		// getKeySize() bytes. Content written through one instance can be read back only through
		// that same instance.
		this.parameter = new SecretKeyParameter(
				ByteArrayTools.createRandomBytes(cipherFactory.getBlockSize()),
				ByteArrayTools.createRandomBytes(cipherFactory.getKeySize()));
	}

	public ICipherFactory getCipherFactory() {
		return cipherFactory;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = getLocator().getInputStream();
		try {
			// If the cipher cannot be created, the underlying stream is closed before the
			// exception is thrown.
			return new CipherInputStream(is,
					cipherFactory.createDecipher(parameter));
		} catch (GeneralSecurityException e) {
			is.close();
			throw new IOException("decryption failed", e); //$NON-NLS-1$
		}
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream os = getLocator().getOutputStream();
		try {
			return new CipherOutputStream(os,
					cipherFactory.createEncipher(parameter));
		} catch (GeneralSecurityException e) {
			os.close();
			throw new IOException("encryption failed", e); //$NON-NLS-1$
		}
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		IRandomAccess randomAccess = getLocator().getRandomAccess();
		if (randomAccess == null) {
			return null;
		}
		// Uses the same IV and key as the streams. Its offsets match stream content only for a CTR
		// transformation, whose key stream lines up at every offset.
		return new CTREncryptedRandomAccess(randomAccess, cipherFactory,
				new StaticByteProvider(parameter.getIv()),
				new StaticByteProvider(parameter.getKey()));
	}

	@Override
	public Reader getReader() throws IOException {
		// Without an encoding the platform default charset is used.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		if (encoding == null) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	@Override
	public Writer getWriter() throws IOException {
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		if (encoding == null) {
			return getWriter();
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}
}
