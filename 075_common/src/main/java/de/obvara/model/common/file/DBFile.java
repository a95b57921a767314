/*
 * File node of the database tree, stored in t_dbfile joined to t_dbnode with discriminator "F". It
 * keeps raw content bytes, an optional charset name, a MIME type and a cached length. The text
 * accessors convert between strings and bytes with the stored charset, or with UTF-8 when none is
 * set. The content setters keep length equal to the byte count, and every setter except setLength
 * is gated by willChange.
 */
package de.obvara.model.common.file;

import de.obvara.tools.string.StringTools;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Lob;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.Table;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@Entity
@Table(name = "t_dbfile")
@DiscriminatorValue("F")
@PrimaryKeyJoinColumn(name = "fk_dbnode")
public class DBFile extends DBNode implements IDBFile {
	public static final String CHARSET_UTF_8 = "UTF-8";

	@Column(name = "c_encoding")
	private String encoding;

	@Column(name = "c_content")
	@Lob
	private byte[] content;

	@Column(name = "c_mimetype")
	private String mimeType;

	@Column(name = "c_length")
	private int length;

	public DBFile() {
		super();
	}

	@Override
	public byte[] getContent() {
		return content;
	}

	/**
	 * Returns null when there is no content. Otherwise it decodes with the stored charset, or
	 * UTF-8 when that is empty; for example, bytes 0x48 0x69 with no encoding give "Hi".
	 */
	public String getContentString() throws UnsupportedEncodingException {
		if (content == null) {
			return null;
		}
		String encoding = getEncoding();
		if (StringTools.isEmpty(encoding)) {
			encoding = CHARSET_UTF_8;
		}
		return new String(content, encoding);
	}

	public String getEncoding() {
		return encoding;
	}

	@Override
	public int getLength() {
		return length;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public boolean isFile() {
		return true;
	}

	/**
	 * Length follows the new content: null stores 0, and a 5-byte array stores 5.
	 */
	@Override
	public void setContent(final byte[] content) {
		if (!willChange("content", null, null)) {
			return;
		}
		this.content = content;
		if (content == null) {
			this.length = 0;
		} else {
			this.length = content.length;
		}
	}

	public void setContentString(final String content) {
		if (!willChange("content", null, null)) {
			return;
		}
		String encoding = getEncoding();
		if (StringTools.isEmpty(encoding)) {
			encoding = CHARSET_UTF_8;
		}
		// If the charset name is rejected, the string is encoded with the platform default charset
		// instead.
		try {
			this.content = content.getBytes(encoding);
		} catch (final UnsupportedEncodingException e) {
			this.content = content.getBytes();
		}
		this.length = this.content.length;
	}

	public void setEncoding(final String encoding) {
		if (!willChange("encoding", null, null)) {
			return;
		}
		// Called only for validation: an illegal or unsupported name throws here, before the field
		// is assigned, so the old encoding stays.
		Charset.forName(encoding);
		this.encoding = encoding;
	}

	/**
	 * Assigns directly without consulting willChange, so the length can be set apart from the
	 * content.
	 */
	public void setLength(final int length) {
		this.length = length;
	}

	public void setMimeType(final String mimeType) {
		if (!willChange("mimeType", null, null)) {
			return;
		}
		this.mimeType = mimeType;
	}

}
