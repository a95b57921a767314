package de.obvara.tools.crypto.bytes;

import de.obvara.tools.crypto.api.IByteProvider;

/**
 * An {@link IByteProvider} for fixed bytes.
 */
public class StaticByteProvider implements IByteProvider {

	private final byte[] bytes;

	public StaticByteProvider(byte[] bytes) {
		super();
		// Copies on the way in and out, so no caller array can change the stored bytes; null stays
		// null.
		this.bytes = bytes == null ? null : bytes.clone();
	}

	@Override
	public byte[] getBytes() {
		return bytes == null ? null : bytes.clone();
	}
}
