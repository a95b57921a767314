package de.obvara.tools.digest;

import java.io.IOException;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * The standard {@link IDigest} implementation.
 */
class Digest implements IDigest {

	private final String algorithmName;

	private final byte[] bytes;

	Digest(String algorithmName, byte[] bytes) {
		super();
		this.algorithmName = algorithmName;
		this.bytes = bytes;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IDigest)) {
			return false;
		}
		IDigest other = (IDigest) obj;
		String otherName = other.getAlgorithmName();
		if (algorithmName != null && otherName != null
				&& !DigestTools.normalizeName(algorithmName).equals(
						DigestTools.normalizeName(otherName))) {
			return false;
		}
		return Arrays.equals(bytes, other.getBytes());
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public byte[] getEncoded() {
		try {
			return DigestTools.getDigestCodec().encode(this);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		String hex = HexFormat.of().formatHex(bytes);
		return algorithmName == null ? hex : algorithmName + ":" + hex; //$NON-NLS-1$
	}
}
