package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;
import java.io.InputStream;

public class FileInputStream extends InputStream {

	/**
	 * Bytes requested per readBinary call; the card may return fewer.
	 */
	protected final static int BUFFER_LENGTH = 512;

	private final IFileSystemApplication fileSystem;

	private final CardFileSelector path;

	private byte[] buffer;

	// the information known about the file on the card (e.g. length)
	private final CardFileInfo info;

	// length of the file on the card
	private final int length;

	private boolean eof = false;

	/**
	 * index in the current buffer
	 */
	private int index;

	/**
	 * fileOffset of the current buffer
	 */
	private int fileOffset;

	private int bufferLength;

	/**
	 * fileOffset of the mark operation
	 */
	private int mark;

	public FileInputStream(IFileSystemApplication fileSystem,
			CardFileSelector path) throws CardApplicationException {
		super();
		this.fileSystem = fileSystem;
		this.path = path;
		// Selects the file once here; selectEf failures reach the caller as
		// CardApplicationException.
		this.info = fileSystem.selectEf(path, true);
		if (info != null) {
			this.length = info.getLength();
		} else {
			// -1 marks an unknown length; reading then goes on until readBinary returns null.
			this.length = -1;
		}
		this.fileOffset = 0;
		this.index = 0;
		this.bufferLength = 0;
	}

	protected void fillBuffer() throws IOException {
		// Moves the window past the bytes already consumed before the next read.
		fileOffset += index;
		index = 0;
		// A known length stops reading without another card call once the end is reached.
		if (length != -1 && fileOffset >= length) {
			eof = true;
			return;
		}
		try {
			buffer = fileSystem.readBinary(path, fileOffset, BUFFER_LENGTH);
			if (buffer == null) {
				eof = true;
				return;
			}
			bufferLength = buffer.length;
			return;
		} catch (CardApplicationException e) {
			// Wrapped so card errors fit the InputStream contract.
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	protected CardFileInfo getInfo() {
		return info;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// Records an absolute file offset; readlimit is ignored as reset can always read again.
		mark = fileOffset + index;
	}

	@Override
	public int read() throws IOException {
		if (eof) {
			return -1;
		}
		// Refills only when the current buffer is used up.
		if (index >= bufferLength) {
			fillBuffer();
			if (eof) {
				return -1;
			}
		}
		// Masked so bytes come out as 0..255 and never collide with -1.
		return buffer[index++] & 0xFF;
	}

	@Override
	public synchronized void reset() throws IOException {
		// Only a mark inside the current buffer is served by moving the index; any other mark
		// reads from the card again.
		if (buffer != null && fileOffset <= mark && mark < fileOffset + buffer.length) {
			// the mark is in the current buffer
			index = mark - fileOffset;
		} else {
			// the mark is somewhere further away
			fileOffset = mark;
			index = 0;
			eof = false;
			// Refills at the marked offset.
			fillBuffer();
		}
	}
}
