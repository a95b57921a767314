package de.obvara.tools.locator;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link ILocator} for new content that has no storage yet: the content
 * is kept in memory and the locator exists only after it was written.
 */
public class TransientLocator extends ByteArrayLocator {

	private boolean written = false;

	public TransientLocator(String localName, String type) {
		super(null, localName, type);
	}

	@Override
	public boolean exists() {
		return written;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Set before the stream is obtained, so the locator counts as existing even if nothing is
		// written to it.
		written = true;
		return super.getOutputStream();
	}

	/**
	 * True if a document on this locator should not count as changed just because its content
	 * exists nowhere else; false here.
	 */
	public boolean isAlwaysUnchanged() {
		// Subclasses can return true.
		return false;
	}
}
