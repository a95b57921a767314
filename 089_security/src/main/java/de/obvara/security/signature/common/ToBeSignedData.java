package de.obvara.security.signature.common;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * The plain {@link IToBeSignedData} for a digest.
 */
public class ToBeSignedData implements IToBeSignedData {

	/**
	 * Create {@link IToBeSignedData} for a digest encoded as DER DigestInfo.
	 * 
	 * @param encodedDigest
	 *            The encoded digest
	 * @return The new {@link ToBeSignedData}
	 * @throws IOException
	 *             If the bytes are no encoded digest
	 */
	public static ToBeSignedData create(byte[] encodedDigest) throws IOException {
		// The DigestInfo is decoded up front, so a bad encoding fails at creation, not at signing.
		return new ToBeSignedData(DigestTools.decode(encodedDigest));
	}

	/**
	 * Create {@link IToBeSignedData} for a digest.
	 * 
	 * @param digest
	 *            The digest to be signed
	 * @return The new {@link ToBeSignedData}
	 * @throws IOException
	 *             If the digest can not be encoded
	 */
	public static ToBeSignedData create(IDigest digest) throws IOException {
		// A digest without bytes is rejected here; the protected constructor makes no such check.
		if (digest == null || digest.getBytes() == null) {
			throw new IOException("no digest to be signed");
		}
		return new ToBeSignedData(digest);
	}

	private final IDigest digest;

	protected ToBeSignedData(IDigest digest) {
		super();
		this.digest = digest;
	}

	@Override
	public IDigest getDigest() {
		return digest;
	}

	@Override
	public byte[] getEncodedDigest() {
		// Delegated to the digest on every call.
		return digest.getEncoded();
	}

}
