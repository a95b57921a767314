package de.obvara.cloudsuite.gears.document.type.pdf;

import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.crypto.standard.EncryptedLocator;
import de.obvara.tools.crypto.standard.JcaCipherFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ITransientLocatorFactory;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out scratch storage: small inputs of known size stay in memory, everything else goes to an
 * encrypted temporary file.
 */
public class EncryptedTransientLocatorFactory implements ITransientLocatorFactory {

	// 10MB
	private static final int DEFAULT_BUFFER_SIZE = 10 * 1024 * 1024;

	private static final Logger Log = LoggerFactory.getLogger(EncryptedTransientLocatorFactory.class);

	/**
	 * Setting this above Integer.MAX_VALUE lets the int cast in createLocator overflow for large
	 * known sizes.
	 */
	private long maxBufferSize = DEFAULT_BUFFER_SIZE;

	protected ICipherFactory createCipherFactory() {
		JcaCipherFactory factory = new JcaCipherFactory();
		// CTR mode needs no padding, so the encrypted file keeps the plaintext length.
		factory.setEncryptionAlgorithmTransformation("AES/CTR/NoPadding");
		return factory;
	}

	/**
	 * Return an {@link ILocator} instance that can be used as a temporary storage.
	 * <p>
	 * The name of the given {@link ILocator} is used for the transient locator.
	 * <p>
	 * If {@link ILocator#getLength()} is known and less than {@link #getMaxBufferSize()}, an in-memory buffer of
	 * that size is created.
	 * <p>
	 * Otherwise a temporary file is created and encrypted using the cipher factory provided by
	 * {@link EncryptedTransientLocatorFactory#createCipherFactory()}.
	 * 
	 * @param locator
	 *            The template locator for creating the transient locator instance.
	 * @return The transient locator instance.
	 */
	@Override
	public ILocator createLocator(ILocator locator) throws IOException {
		long size = locator.getLength();
		String name = locator.getName();
		// A negative length means unknown, so only a known size strictly below the limit gets a
		// byte array; the int cast holds because the default limit is 10MB.
		if (size >= 0 && size < getMaxBufferSize()) {
			return new ByteArrayLocator(new byte[(int) size], 0, name);
		}
		// The temp file is named after the template locator.
		File tempFile = FileTools.createTempFile(name);
		ILocator baseLocator = new FileLocator(tempFile);
		Log.trace("create encrypted transient locator at '{}'", tempFile); //$NON-NLS-1$
		return new EncryptedLocator(baseLocator, createCipherFactory());
	}

	public long getMaxBufferSize() {
		return maxBufferSize;
	}

	public void setMaxBufferSize(long maxBufferSize) {
		this.maxBufferSize = maxBufferSize;
	}
}
