package de.obvara.security.timestamp;

import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

public interface ITimestampToken {

	/**
	 * Encoded form of the complete token, including the signature container, not just the
	 * timestamp info.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * @return An {@link ISignatureContainer} content verifiable via the TSA.
	 */
	ISignatureContainer<?> getSignatureContainer();

	/**
	 * @return An {@link ITimestampInfo} instance. The timestamp must have
	 *         been verified before invoking this method, otherwise further
	 *         exceptions might occur requesting the timestamp info.
	 * @throws IOException
	 *             if any transport error occurs
	 */
	ITimestampInfo getTimestampInfo() throws IOException;

}
