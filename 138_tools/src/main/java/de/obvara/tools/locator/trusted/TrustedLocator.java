package de.obvara.tools.locator.trusted;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.DelegatingLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An {@link ITrustedLocator} around another locator: {@link #checkpoint()}
 * records the SHA-256 digest of the content; reading fails if the content
 * changed since.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TrustedLocator extends DelegatingLocator implements
		ITrustedLocator {

	private IDigest checkpointDigest;

	public TrustedLocator(ILocator wrapped) {
		super(wrapped);
	}

	@Override
	public synchronized void checkpoint() throws IOException {
		// Reads the full wrapped content and stores its SHA-256 digest; a later checkpoint
		// replaces the earlier one.
		checkpointDigest = LocatorTools.digest(getWrapped(), "SHA-256"); //$NON-NLS-1$
	}

	@Override
	public synchronized InputStream getInputStream() throws IOException {
		if (checkpointDigest == null) {
			// Without a checkpoint, reads pass straight through unchecked.
			return super.getInputStream();
		}
		byte[] bytes = LocatorTools.getBytes(getWrapped());
		IDigest digest;
		try {
			// The algorithm recorded with the checkpoint is used again, so both digests are
			// comparable.
			digest = DigestTools.createDigester(
					checkpointDigest.getAlgorithmName()).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (!Arrays.equals(digest.getBytes(), checkpointDigest.getBytes())) {
			throw new IOException("content of '" + getFullName() //$NON-NLS-1$
					+ "' changed since checkpoint"); //$NON-NLS-1$
		}
		// The bytes that were verified are the ones returned, so no second read can differ from
		// what was checked.
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * The wrapped locator.
	 * 
	 * @return The wrapped locator
	 */
	public ILocator getWrapped() {
		return getLocator();
	}
}
