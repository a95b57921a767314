package de.obvara.tools.locator;

import de.obvara.tools.content.ICharsetAccess;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;

/**
 * An {@link ILocator} for content held in a byte array in memory.
 */
public class ByteArrayLocator extends CommonLocator<byte[]> implements
		ICharsetAccess {

	private byte[] content;

	private int length;

	private String localName;

	private String type;

	private String charset;

	/**
	 * A locator on the first {@code length} bytes of {@code content}; the
	 * array is used as buffer when writing.
	 * 
	 * @param content
	 * @param length
	 * @param typedName
	 */
	public ByteArrayLocator(byte[] content, int length, String typedName) {
		super();
		this.content = content == null ? new byte[0] : content;
		// The length is capped at the array size: a length of 10 on a 4 byte array gives 4.
		this.length = Math.min(length, this.content.length);
		setTypedName(typedName);
	}

	/**
	 * A locator on {@code content} (empty if null) named {@code typedName},
	 * for example "report.pdf".
	 * 
	 * @param content
	 * @param typedName
	 */
	public ByteArrayLocator(byte[] content, String typedName) {
		// A null array is treated as empty, with a length of 0.
		this(content, content == null ? 0 : content.length, typedName);
	}

	/**
	 * A locator on {@code content} (empty if null) named {@code localName}
	 * with type {@code type}.
	 * 
	 * @param content
	 * @param localName
	 * @param type
	 */
	public ByteArrayLocator(byte[] content, String localName, String type) {
		super();
		this.content = content == null ? new byte[0] : content;
		this.length = this.content.length;
		// A null local name becomes "", but the type may stay null. getTypedName then returns the
		// local name alone.
		this.localName = localName == null ? "" : localName; //$NON-NLS-1$
		this.type = type;
	}

	@Override
	public void delete() throws IOException {
		// After delete the locator is empty, but exists() still returns true.
		content = new byte[0];
		length = 0;
	}

	@Override
	public boolean exists() {
		return true;
	}

	/**
	 * A copy of the current content.
	 * 
	 * @return The current content
	 */
	public byte[] getBytes() {
		// Returns a copy trimmed to the length, so callers can not change the content through it.
		return Arrays.copyOf(content, length);
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public ILocator<byte[]> getChild(String name) {
		return null;
	}

	@Override
	public String getFullName() {
		return getTypedName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Readers see only the first length bytes, not spare bytes at the end of the buffer.
		return new ByteArrayInputStream(content, 0, length);
	}

	@Override
	public long getLength() throws IOException {
		return length;
	}

	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (isReadOnly()) {
			throw new IOException("locator '" + getFullName() + "' is read only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Written bytes replace the content only on close; until then readers still see the old
		// content.
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				ByteArrayLocator.this.content = this.buf;
				// The buffer may be larger than count, so count, not buf.length, becomes the new
				// length.
				ByteArrayLocator.this.length = this.count;
			}
		};
	}

	@Override
	public ILocator<byte[]> getParent() {
		return null;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return new RandomAccessByteArray(content, length) {
			@Override
			public void flush() throws IOException {
				super.flush();
				// Random access writes are stored back on flush only while the locator is not read
				// only.
				if (!isReadOnly()) {
					ByteArrayLocator.this.content = toByteArray();
					ByteArrayLocator.this.length = ByteArrayLocator.this.content.length;
				}
			}
		};
	}

	@Override
	public Reader getReader() throws IOException {
		// A null charset falls back to the platform default in AbstractLocator.getReader(String).
		return getReader(getCharset());
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getTypedName() {
		if (type == null || type.isEmpty()) {
			return localName;
		}
		return localName + "." + type; //$NON-NLS-1$
	}

	@Override
	public Writer getWriter() throws IOException {
		return getWriter(getCharset());
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<byte[]>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return new ILocator[0];
	}

	@Override
	public void rename(String newName) throws IOException {
		setTypedName(newName);
	}

	@Override
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Splits the name into local name and type, which getTypedName joins again with a dot. A null
	 * name becomes "".
	 */
	private void setTypedName(String typedName) {
		if (typedName == null) {
			typedName = ""; //$NON-NLS-1$
		}
		String name = FileTools.getFileName(typedName);
		String extension = FileTools.getExtension(name, null, null);
		this.localName = FileTools.getBaseName(name);
		this.type = extension;
	}
}
