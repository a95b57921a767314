package de.obvara.tools.http.content;

import de.obvara.tools.http.common.HttpTools;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Decode an {@link HttpEntity} of content type
 * application/octet-stream.
 * <ul>
 * <li>the decode is special in that is wraps the input stream to the conversion
 * {@link de.obvara.tools.locator.ILocator} (real implementation depends on the size of the stream) and returns that locator.
 * </ul>
 */
public class HttpEntityApplicationOctetDecoder extends HttpEntityDecoder {

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity) throws IOException {
		// A missing entity decodes to null rather than an empty locator.
		if (entity == null) {
			return null;
		}
		String filename = HttpTools.getContentDispositionParamFilename(headers, "upload.data");
		return basicDecodeToLocator(entity, filename);
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}
}
