/*
 * Holds one encoded page or document image and streams it out. A producer sets the encoded bytes
 * and the format name, getContentType builds the media type from that format, and write copies the
 * bytes to the caller's stream.
 */
package de.obvara.document.aspect.type.rendering;

import de.obvara.document.aspect.IStreamingAspect;
import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encapsulates rendered document image data in a given format
 */
public class DocumentRenderingAspect extends CommonAspect implements IStreamingAspect {

	private byte[] bytes;

	private String format;

	public DocumentRenderingAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String getContentType() {
		// The result follows setFormat directly; for example, the format jpg gives image/jpg.
		return "image/" + getFormat();
	}

	public String getFormat() {
		return format;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		// With no bytes set, nothing is written and the stream is not flushed.
		if (getBytes() == null) {
			return;
		}
		os.write(getBytes());
		// Flushes so the whole image reaches the caller's stream, but leaves the stream open for
		// the caller to close.
		os.flush();
	}

}
