/*
 * Decodes a multipart/form-data entity into a Map from field name to value. basicDecode takes the
 * content type, charset and length from the headers and passes them, with the entity's content, to
 * a Commons FileUpload parser. That parser stores items through one disk-backed factory shared by
 * the whole VM. Each item then goes through unmarshal: plain form fields are decoded again by the
 * decoder for their own part content type, while file parts become FileItemLocator objects. Fields
 * whose name repeats are gathered into a List in arrival order.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.file.TempTools;
import de.obvara.tools.http.common.HttpConstants;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.locator.FileItemLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileItem;
import org.apache.commons.fileupload2.core.FileItemFactory;
import org.apache.commons.fileupload2.core.FileUploadException;
import org.apache.commons.fileupload2.core.RequestContext;
import org.apache.commons.fileupload2.jakarta.JakartaServletFileUpload;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

/**
 * A {@link IHttpEntityDecoder} that returns a {@link Map} instance with all
 * form fields instantiated.
 * <p>
 * If a {@link Map} contains itself an uploaded file it is returned as an
 * {@link FileItemLocator} instance.
 * 
 */
public class HttpEntityMultipartFormDataDecoder extends HttpEntityDecoder {

	/**
	 * Static and created lazily by getFileItemFactory, so every instance in the VM shares one
	 * disk-backed factory.
	 */
	private static DiskFileItemFactory Factory;

	/**
	 * Fallback decoder passed to selectDecoder when a form field's content type has no decoder of
	 * its own.
	 */
	private static final IHttpEntityDecoder DEFAULT = HttpEntityDecoder
			.lookupDecoder("application/octet-stream");

	@Override
	protected Object basicDecode(Header[] headers, final HttpEntity entity)
			throws IOException {
		if (entity == null) {
			return null;
		}
		final String contentType = HttpTools.getContentType(headers);
		final String charset = HttpTools.getContentTypeParamCharset(headers,
				HttpConstants.CHARSET_DEFAULT);
		final int length = HttpTools.getContentLengthName(headers);

		final JakartaServletFileUpload upload = new JakartaServletFileUpload(
				getFileItemFactory());
		try {
			// The anonymous RequestContext only reports values already taken from the headers; the
			// parser reads the body itself through getInputStream.
			final List<FileItem> items = upload
					.parseRequest(new RequestContext() {
						public String getCharacterEncoding() {
							return charset;
						}

						public long getContentLength() {
							return length;
						}

						public String getContentType() {
							return contentType;
						}

						public InputStream getInputStream() throws IOException {
							return entity.getContent();
						}

					});
			Map map = new HashMap();
			for (final FileItem item : items) {
				String fieldName = item.getFieldName();
				Object oldValue = map.get(fieldName);
				Object value = unmarshal(item, HttpConstants.CHARSET_DEFAULT);
				// For a repeated name, the first value is stored as is, the second turns the entry
				// into a List holding both, and later ones are appended. For example, a=1, a=2,
				// a=3 yields a -> [1, 2, 3], while a single b=4 stays a plain value.
				if (oldValue instanceof List) {
					((List) oldValue).add(value);
				} else if (oldValue != null) {
					List<Object> list = new ArrayList<Object>();
					list.add(oldValue);
					list.add(value);
					map.put(fieldName, list);
				} else {
					map.put(fieldName, value);
				}
			}
			return map;
		} catch (FileUploadException e) {
			// Parser failures are rethrown as IOException, the only checked exception the decoder
			// contract declares.
			throw new IOException("upload error", e);
		}
	}

	@Override
	public String getContentType() {
		return "multipart/form-data";
	}

	/**
	 * The file item factory to use to manage uploaded files for one vm
	 * instance.
	 */
	protected synchronized FileItemFactory getFileItemFactory() {
		// The method is synchronized so that concurrent first calls create the factory only once;
		// files go to the VM temp directory, and the Tracker given to the builder handles their
		// later cleanup.
		if (Factory == null) {
			File tempDir = TempTools.getTempDirVM();
			Factory = DiskFileItemFactory.builder()
					.setFileCleaningTracker(Tracker).setPath(tempDir.toPath())
					.get();
		}
		return Factory;
	}

	protected Object unmarshal(FileItem item, String defaultCharset)
			throws IOException {
		// Form fields are decoded again by content type, and a part with no type defaults to
		// text/plain, so a plain text field normally comes back as a String.
		if (item.isFormField()) {
			String contentType = HttpTools.getHeaderElementName(
					item.getContentType(), "text/plain");
			IHttpEntityDecoder decoder = HttpContentTools.selectDecoder(
					contentType, DEFAULT);
			if (decoder == null) {
				throw new IOException(
						"unsupported content type '" + contentType + "'");
			}
			InputStream is = item.getInputStream();
			int length = (int) item.getSize();
			InputStreamEntity entity = new InputStreamEntity(is, length);
			final BasicHeader header;
			// The same Content-Type header is set on the entity and passed in the headers array,
			// so a decoder reading either one sees the same type.
			if (item.getContentType() == null) {
				header = new BasicHeader("Content-Type", "text/plain");
			} else {
				header = new BasicHeader("Content-Type", item.getContentType());
			}
			entity.setContentType(header);
			return decoder.decode(new Header[] { header }, entity);
		}
		// File items are wrapped rather than read, which leaves the upload in the factory's
		// storage.
		return new FileItemLocator(item);
	}
}
