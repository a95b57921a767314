package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * An {@link IDigester} based on a JCA {@link MessageDigest}.
 */
class JcaDigester implements IDigester {

	private final String algorithmName;

	private final MessageDigest messageDigest;

	JcaDigester(String algorithmName, MessageDigest messageDigest) {
		super();
		this.algorithmName = algorithmName;
		this.messageDigest = messageDigest;
	}

	@Override
	public IDigest digest(byte[] bytes) {
		messageDigest.reset();
		return new Digest(algorithmName, messageDigest.digest(bytes));
	}

	@Override
	public IDigest digestFinal() {
		return new Digest(algorithmName, messageDigest.digest());
	}

	@Override
	public void digestUpdate(InputStream is) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1) {
			messageDigest.update(buffer, 0, count);
		}
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public int getDigestLength() {
		int length = messageDigest.getDigestLength();
		return length == 0 ? -1 : length;
	}

	@Override
	public void reset() {
		messageDigest.reset();
	}

	@Override
	public String toString() {
		return "digester " + algorithmName; //$NON-NLS-1$
	}
}
