package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import de.obvara.tools.file.FileTools;

/**
 * An {@link ILocator} for text held in a string. The byte form of the text
 * is UTF-8.
 */
public class StringLocator extends CommonLocator<String> {

	private String content;

	private String localName;

	private String type;

	/**
	 * A locator on {@code content} named {@code typedName}, for example
	 * "script.js".
	 * 
	 * @param content
	 * @param typedName
	 */
	public StringLocator(String content, String typedName) {
		super();
		// Null content becomes an empty string, so content is never null and every read works.
		this.content = content == null ? "" : content; //$NON-NLS-1$
		String name = typedName == null ? "" : typedName; //$NON-NLS-1$
		this.localName = FileTools.getBaseName(name);
		this.type = FileTools.getExtension(name, null, null);
	}

	/**
	 * A locator on {@code content} named {@code localName} with type
	 * {@code type}.
	 * 
	 * @param content
	 * @param localName
	 * @param type
	 */
	public StringLocator(String content, String localName, String type) {
		super();
		this.content = content == null ? "" : content; //$NON-NLS-1$
		this.localName = localName == null ? "" : localName; //$NON-NLS-1$
		this.type = type;
	}

	@Override
	public void delete() throws IOException {
		// Delete only empties the text; exists stays true.
		content = ""; //$NON-NLS-1$
	}

	@Override
	public boolean exists() {
		// Always true, even after delete.
		return true;
	}

	@Override
	public ILocator<String> getChild(String name) {
		return null;
	}

	/**
	 * The text of this locator.
	 * 
	 * @return The text
	 */
	public String getContent() {
		return content;
	}

	@Override
	public String getFullName() {
		return getTypedName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream on the current content, so the text can be read any
		// number of times.
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public long getLength() throws IOException {
		// Counts UTF-8 bytes, not characters: "ä" has length 2.
		return content.getBytes(StandardCharsets.UTF_8).length;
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
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				// The content is replaced only on close; until then readers still see the old
				// text.
				StringLocator.this.content = new String(toByteArray(),
						StandardCharsets.UTF_8);
			}
		};
	}

	@Override
	public ILocator<String> getParent() {
		return null;
	}

	@Override
	public Reader getReader() throws IOException {
		return new StringReader(content);
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		// The encoding is ignored because the content is already a string.
		return getReader();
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
		if (isReadOnly()) {
			throw new IOException("locator '" + getFullName() + "' is read only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new StringWriter() {
			@Override
			public void close() throws IOException {
				super.close();
				// As with the output stream, the new text takes effect only on close.
				StringLocator.this.content = toString();
			}
		};
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		// The encoding does not matter for text kept as a string.
		return getWriter();
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ILocator<String>[] listLocators(ILocatorNameFilter filter)
			throws IOException {
		return new ILocator[0];
	}

	@Override
	public void rename(String newName) throws IOException {
		String name = newName == null ? "" : newName; //$NON-NLS-1$
		// Rename only changes the name; the content stays.
		this.localName = FileTools.getBaseName(name);
		this.type = FileTools.getExtension(name, null, null);
	}
}
