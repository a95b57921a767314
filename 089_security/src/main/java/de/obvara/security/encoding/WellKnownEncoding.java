package de.obvara.security.encoding;

import java.io.IOException;

/**
 * An encoding that recognizes any of the well-known encodings (PKCS#1 type 1 and 2, ISO 9796-2,
 * DINSIG) from the padding of an encoded message and delegates to it. It can only decode and
 * match, as the encoding to apply can't be told from the plain bytes.
 */
public class WellKnownEncoding extends AbstractEncoding {

	public static final String NAME = "WellKnown";

	public WellKnownEncoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		return guess(bytes).decode(bytes);
	}

	@Override
	protected boolean basicMatch(byte[] bytes, byte[] encoded) throws IOException {
		// The encoding is guessed from the encoded side, since only it carries the padding.
		return guess(encoded).match(bytes, encoded);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Both decode and match come here, so an unrecognized or too short message fails with an
	 * IOException, never with a null encoding.
	 */
	protected IEncoding guess(byte[] encoded) throws IOException {
		if (encoded.length < 2) {
			throw new IOException("encoded message too short");
		}
		IEncoding encoding = EncodingTools.guessEncoding(encoded);
		if (encoding == null) {
			throw new IOException("unknown encoding");
		}
		return encoding;
	}

}
