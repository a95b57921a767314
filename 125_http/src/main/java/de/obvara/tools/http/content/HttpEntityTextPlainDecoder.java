/*
 * Decodes a text/plain entity: a missing entity gives an empty String, a part with a
 * Content-Disposition filename is stored as a locator, and any other entity is read into a String.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpEntityTextPlainDecoder extends HttpEntityDecoder {

	@Override
	protected Object basicDecode(Header[] headers, final HttpEntity entity)
			throws IOException {
		if (entity == null) {
			// Returns an empty String, not null, so callers always receive text.
			return "";
		}
		String filename = HttpTools.getContentDispositionParamFilename(headers,
				null);
		if (StringTools.isEmpty(filename)) {
			return EntityUtils.toString(entity);
		}
		return basicDecodeToLocator(entity, filename);
	}

	@Override
	public String getContentType() {
		return "text/plain";
	}
}
