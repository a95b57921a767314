package de.obvara.pdf.writer;

import java.io.IOException;

import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;

/**
 * Encrypts string and stream data of an object through the document's
 * security handler while writing.
 */
final class SecurityHandlerBridge {

	private SecurityHandlerBridge() {
	}

	/**
	 * The security exception becomes an IOException with the same message and cause, so the writer
	 * declares only IOException. Object and generation number select the per-object key.
	 */
	static byte[] encryptString(ISystemSecurityHandler handler,
			COSObjectKey key, byte[] data) throws IOException {
		try {
			return handler.encryptString(data, key.getObjectNumber(),
					key.getGenerationNumber());
		} catch (COSSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The same as encryptString, but using the handler's stream encryption.
	 */
	static byte[] encryptStream(ISystemSecurityHandler handler,
			COSObjectKey key, byte[] data) throws IOException {
		try {
			return handler.encryptStream(data, key.getObjectNumber(),
					key.getGenerationNumber());
		} catch (COSSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
