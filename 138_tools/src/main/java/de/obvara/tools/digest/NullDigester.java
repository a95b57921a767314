package de.obvara.tools.digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link IDigester} that does not hash: the "digest" is the data itself.
 * Used where the data given is already a digest.
 */
public class NullDigester implements IDigester {

	public static final String ALGORITHM_NAME = "NONE"; //$NON-NLS-1$

	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	public NullDigester() {
		super();
	}

	@Override
	public IDigest digest(byte[] bytes) {
		reset();
		return new Digest(null, bytes.clone());
	}

	@Override
	public IDigest digestFinal() {
		IDigest result = new Digest(null, data.toByteArray());
		reset();
		return result;
	}

	@Override
	public void digestUpdate(InputStream is) throws IOException {
		is.transferTo(data);
	}

	@Override
	public String getAlgorithmName() {
		return ALGORITHM_NAME;
	}

	@Override
	public int getDigestLength() {
		return -1;
	}

	@Override
	public void reset() {
		data.reset();
	}
}
