package de.obvara.tools.mime;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps file extensions to MIME types.
 */
public class ContentTypeMap {

	private static final ContentTypeMap ACTIVE = new ContentTypeMap();

	public static ContentTypeMap instance() {
		return ACTIVE;
	}

	private final Map<String, String> contentTypes = new HashMap<>();

	protected ContentTypeMap() {
		super();
		// These entries take precedence; the JDK file name map is asked only for extensions not
		// registered here.
		register("pdf", "application/pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		register("xml", "application/xml"); //$NON-NLS-1$ //$NON-NLS-2$
		register("txt", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
		register("htm", "text/html"); //$NON-NLS-1$ //$NON-NLS-2$
		register("html", "text/html"); //$NON-NLS-1$ //$NON-NLS-2$
		register("xhtml", "application/xhtml+xml"); //$NON-NLS-1$ //$NON-NLS-2$
		register("css", "text/css"); //$NON-NLS-1$ //$NON-NLS-2$
		register("js", "application/javascript"); //$NON-NLS-1$ //$NON-NLS-2$
		register("json", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		register("png", "image/png"); //$NON-NLS-1$ //$NON-NLS-2$
		register("gif", "image/gif"); //$NON-NLS-1$ //$NON-NLS-2$
		register("jpg", "image/jpeg"); //$NON-NLS-1$ //$NON-NLS-2$
		register("jpeg", "image/jpeg"); //$NON-NLS-1$ //$NON-NLS-2$
		register("tif", "image/tiff"); //$NON-NLS-1$ //$NON-NLS-2$
		register("tiff", "image/tiff"); //$NON-NLS-1$ //$NON-NLS-2$
		register("bmp", "image/bmp"); //$NON-NLS-1$ //$NON-NLS-2$
		register("zip", "application/zip"); //$NON-NLS-1$ //$NON-NLS-2$
		register("fdf", "application/vnd.fdf"); //$NON-NLS-1$ //$NON-NLS-2$
		register("xfdf", "application/vnd.adobe.xfdf"); //$NON-NLS-1$ //$NON-NLS-2$
		register("p7s", "application/pkcs7-signature"); //$NON-NLS-1$ //$NON-NLS-2$
		register("p7m", "application/pkcs7-mime"); //$NON-NLS-1$ //$NON-NLS-2$
		register("cer", "application/pkix-cert"); //$NON-NLS-1$ //$NON-NLS-2$
		register("crt", "application/x-x509-ca-cert"); //$NON-NLS-1$ //$NON-NLS-2$
		register("crl", "application/pkix-crl"); //$NON-NLS-1$ //$NON-NLS-2$
		register("p12", "application/x-pkcs12"); //$NON-NLS-1$ //$NON-NLS-2$
		register("pfx", "application/x-pkcs12"); //$NON-NLS-1$ //$NON-NLS-2$
		register("tsr", "application/timestamp-reply"); //$NON-NLS-1$ //$NON-NLS-2$
		register("eml", "message/rfc822"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The MIME type for {@code filename} (a name or an extension with
	 * leading "."), null if not known.
	 * 
	 * @param filename
	 * @return The MIME type or null
	 */
	public String getContentType(String filename) {
		if (filename == null) {
			return null;
		}
		// Example: "Report.PDF" gives "pdf", "archive.tar.gz" gives "gz", ".xml" gives "xml", and
		// "pdf" without a dot is itself the extension.
		int dot = filename.lastIndexOf('.');
		// Lowercased to match the keys, which register stores lowercased.
		String extension = (dot == -1 ? filename : filename.substring(dot + 1))
				.toLowerCase();
		String result;
		// The HashMap is shared by all threads, so every read and write holds its lock.
		synchronized (contentTypes) {
			result = contentTypes.get(extension);
		}
		if (result == null) {
			FileNameMap map = URLConnection.getFileNameMap();
			// The JDK map works on file names, so a name with the extension is passed; null if it
			// does not know the type either.
			result = map.getContentTypeFor("file." + extension); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Register {@code contentType} for {@code extension}.
	 * 
	 * @param extension
	 * @param contentType
	 */
	public void register(String extension, String contentType) {
		synchronized (contentTypes) {
			// A later registration replaces the type of the same extension; a null extension
			// throws NullPointerException.
			contentTypes.put(extension.toLowerCase(), contentType);
		}
	}
}
