/*
 * Keeps a named resource entirely in memory as a byte array plus a count of valid bytes, and
 * splits the name into a base name and an extension; all of these are JAXB fields. Reads use
 * streams over the first length bytes of content. Writes go through an output stream or a
 * random-access view that install new bytes only when flushed or closed, so content may be longer
 * than length in between. It has no parent, children or URL, and delete does nothing; create()
 * copies another ILocator's bytes and typed name into a new instance.
 */
package de.obvara.web.service.common;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.CommonLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A serializable implementation of content and name within a byte array
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Locator extends CommonLocator implements Serializable {

	/**
	 * Create a simple locator from any ILocator by reading its content and
	 * providing it with a separate content byte[]
	 * 
	 * @return A new locator containing all data of a locator
	 */
	public static Locator create(ILocator locator) throws IOException {
		// Buffers the whole source in memory; toByteArray hands over a fresh array, so the new
		// locator does not share storage with the stream.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		StreamTools.copyStream(locator.getInputStream(), o);
		return new Locator(o.toByteArray(), locator.getTypedName());
	}

	final static long serialVersionUID = 1L;

	@XmlElement(name = "content")
	protected byte[] content;

	/**
	 * Counts the valid bytes at the start of content; after an output stream flushes, content is
	 * that stream's buffer and may be longer than this.
	 */
	@XmlElement(name = "length")
	protected int length;

	@XmlElement(name = "fullName")
	private String fullName;

	@XmlElement(name = "localName")
	private String localName;

	@XmlElement(name = "type")
	private String type;

	public Locator() {
		super();
		this.content = new byte[0];
		this.length = 0;
	}

	/**
	 * A null array becomes an empty one; a non-null array is stored as given, so the caller's
	 * later changes to it show through.
	 */
	public Locator(byte[] content, String name) {
		super();
		if (content == null) {
			content = new byte[0];
		}
		this.content = content;
		this.length = content.length;
		setFullName(name);
	}

	/**
	 * The extension is joined only when type is non-empty; for example ("report", "pdf") gives the
	 * full name "report.pdf", which setFullName then splits again.
	 */
	public Locator(byte[] content, String localName, String type) {
		super();
		if (content == null) {
			content = new byte[0];
		}
		this.content = content;
		this.length = content.length;
		if (StringTools.isEmpty(type)) {
			setFullName(localName);
		} else {
			setFullName(localName + "." + type);
		}
	}

	@Override
	public void delete() throws IOException {
		// can't be deleted
	}

	@Override
	public boolean exists() {
		// Each constructor stores a non-null array, so this reports true unless content is later
		// set to null.
		return content != null;
	}

	public byte[] getBytes() {
		// Returns a trimmed copy of exactly length bytes, whereas getContent returns the internal
		// array, which may have unused trailing bytes.
		byte[] result = new byte[length];
		System.arraycopy(content, 0, result, 0, length);
		return result;
	}

	@Override
	public ILocator getChild(String name) {
		return null;
	}

	public byte[] getContent() {
		return content;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public InputStream getInputStream() {
		// Bounding the stream by length keeps unused trailing buffer bytes from being read.
		return new ByteArrayInputStream(content, 0, length);
	}

	@Override
	public long getLength() {
		return length;
	}

	public String getLocalName() {
		return localName;
	}

	@Override
	public OutputStream getOutputStream() {
		// Writes go to a fresh buffer and replace the content only on flush or close, so unflushed
		// writes stay invisible to readers and every write session overwrites rather than appends.
		// For example, after writing 3 bytes and flushing, content is the stream's internal buffer
		// and length is 3.
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				Locator.this.content = this.buf;
				Locator.this.length = this.count;
			}

			@Override
			public void flush() throws IOException {
				super.flush();
				Locator.this.content = this.buf;
				Locator.this.length = this.count;
			}

		};
	}

	@Override
	public ILocator getParent() {
		return null;
	}

	@Override
	public IRandomAccess getRandomAccess() {
		// Trims any slack before building the view, so the view covers exactly length bytes; for
		// example, a 32-byte buffer with length 3 becomes a 3-byte array.
		if (content.length != length) {
			content = getBytes();
		}
		return new RandomAccessByteArray(content) {
			private boolean changed = false;

			@Override
			public void flush() throws IOException {
				super.flush();
				// Content is copied back from the view only when setLength was called since the
				// last flush.
				if (changed) {
					changed = false;
					Locator.this.content = toByteArray();
					length = Locator.this.content.length;
				}
			}

			@Override
			public void setLength(long newLength) {
				changed = true;
				super.setLength(newLength);
			}
		};
	}

	@Override
	public Reader getReader() {
		// Without a charset name, both reader and writer fall back to the platform default
		// charset.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String charsetName) throws IOException {
		if (charsetName == null) {
			charsetName = Charset.defaultCharset().name();
		}
		return new InputStreamReader(getInputStream(), charsetName);
	}

	public String getType() {
		return type;
	}

	@Override
	public String getTypedName() {
		// A null type yields just the local name; otherwise the name is rebuilt as localName.type.
		return (type == null) ? localName : localName + "." + type;
	}

	@Override
	public Writer getWriter() {
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String charsetName) throws IOException {
		if (charsetName == null) {
			charsetName = Charset.defaultCharset().name();
		}
		return new OutputStreamWriter(getOutputStream(), charsetName);
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isOutOfSynch() {
		// There is no backing store to fall out of step with, so this is always false and synch
		// does nothing.
		return false;
	}

	@Override
	public boolean isSynchSynchronous() {
		return false;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter selector) {
		return new ILocator[] {};
	}

	@Override
	public void rename(String newName) throws IOException {
		// Renaming only changes the name fields; the content is untouched.
		setFullName(newName);
	}

	/**
	 * Every name change ends here: localName and type are both derived from the full name with
	 * FileTools, and the current type is also passed to getExtension.
	 */
	protected void setFullName(String fullName) {
		this.fullName = fullName;
		localName = FileTools.getBaseName(fullName);
		this.type = FileTools.getExtension(fullName, null, getType());
	}

	@Override
	public void synch() {
		// nothing to do
	}

	@Override
	public URL toURL() {
		return null;
	}

}
