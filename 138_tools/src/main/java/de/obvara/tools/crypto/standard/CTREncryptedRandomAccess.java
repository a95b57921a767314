package de.obvara.tools.crypto.standard;

import de.obvara.tools.crypto.api.IByteProvider;
import de.obvara.tools.crypto.api.ICipherFactory;
import de.obvara.tools.randomaccess.AbstractRandomAccess;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * An {@link IRandomAccess} on data encrypted in counter (CTR) mode in another
 * {@link IRandomAccess}. Because each block is encrypted with the IV plus its
 * block number, any offset can be read and written. The cipher factory must
 * create CTR ciphers (for example "AES/CTR/NoPadding").
 */
public class CTREncryptedRandomAccess extends AbstractRandomAccess {

	private final IRandomAccess randomAccess;

	private final ICipherFactory cipherFactory;

	private final byte[] iv;

	private final byte[] key;

	private final int blockSize;

	public CTREncryptedRandomAccess(IRandomAccess randomAccess,
			ICipherFactory cipherFactory, IByteProvider ivProvider,
			IByteProvider keyProvider) throws IOException {
		super();
		this.randomAccess = randomAccess;
		this.cipherFactory = cipherFactory;
		this.iv = ivProvider.getBytes();
		this.key = keyProvider.getBytes();
		// The block size is taken from the IV length, so the IV provider must supply exactly one
		// cipher block, 16 bytes for AES.
		this.blockSize = iv.length;
	}

	@Override
	public void close() throws IOException {
		randomAccess.close();
	}

	/**
	 * XOR {@code length} bytes of {@code data} from {@code start} with the
	 * key stream at {@code offset}.
	 */
	protected void crypt(long offset, byte[] data, int start, int length)
			throws IOException {
		if (length <= 0) {
			return;
		}
		// Offset 37 with 16 byte blocks gives block 2, skipping 5 bytes of its key stream.
		long block = offset / blockSize;
		int skip = (int) (offset % blockSize);
		try {
			Cipher cipher = cipherFactory.createEncipher(new SecretKeyParameter(
					counterBlock(block), key));
			if (skip > 0) {
				// Encrypting skip zero bytes moves the key stream to the offset inside the block;
				// that output is discarded.
				cipher.update(new byte[skip]);
			}
			byte[] result = cipher.update(data, start, length);
			// A stream mode returns as many bytes as it is given, while a block mode would buffer
			// and return fewer.
			if (result == null || result.length != length) {
				throw new IOException("cipher is not a stream cipher"); //$NON-NLS-1$
			}
			System.arraycopy(result, 0, data, start, length);
		} catch (GeneralSecurityException e) {
			throw new IOException("encryption failed", e); //$NON-NLS-1$
		}
	}

	/**
	 * The IV plus {@code block}, as unsigned big endian number of the IV
	 * length.
	 */
	protected byte[] counterBlock(long block) {
		// The IV is read as an unsigned number and the block index is added. toByteArray may add a
		// sign byte or come out shorter, so the value is right-aligned into blockSize bytes and
		// any higher bytes are dropped.
		BigInteger counter = new BigInteger(1, iv).add(BigInteger
				.valueOf(block));
		byte[] bytes = counter.toByteArray();
		byte[] result = new byte[blockSize];
		int count = Math.min(bytes.length, blockSize);
		System.arraycopy(bytes, bytes.length - count, result, blockSize
				- count, count);
		return result;
	}

	@Override
	public void flush() throws IOException {
		randomAccess.flush();
	}

	@Override
	public long getLength() throws IOException {
		return randomAccess.getLength();
	}

	@Override
	public long getOffset() throws IOException {
		return randomAccess.getOffset();
	}

	@Override
	public boolean isReadOnly() {
		return randomAccess.isReadOnly();
	}

	@Override
	public int read() throws IOException {
		byte[] buffer = new byte[1];
		int count = read(buffer, 0, 1);
		// The mask turns byte 0xFF into 255 instead of -1, which marks end of data.
		return count <= 0 ? -1 : buffer[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int start, int numBytes) throws IOException {
		// The offset must be read before the inner read moves it, because the key stream depends
		// on where the bytes came from.
		long offset = randomAccess.getOffset();
		int count = randomAccess.read(buffer, start, numBytes);
		if (count > 0) {
			crypt(offset, buffer, start, count);
		}
		return count;
	}

	@Override
	public void seek(long offset) throws IOException {
		randomAccess.seek(offset);
	}

	@Override
	public void setLength(long newLength) throws IOException {
		randomAccess.setLength(newLength);
	}

	@Override
	public void write(byte[] buffer, int start, int numBytes)
			throws IOException {
		// Encrypts a copy, so the caller's buffer keeps its plain text.
		byte[] data = new byte[numBytes];
		System.arraycopy(buffer, start, data, 0, numBytes);
		// The offset is taken before the write moves it.
		crypt(randomAccess.getOffset(), data, 0, numBytes);
		randomAccess.write(data, 0, numBytes);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}
}
