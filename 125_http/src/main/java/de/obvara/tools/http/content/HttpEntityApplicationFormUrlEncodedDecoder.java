/*
 * Decodes an application/x-www-form-urlencoded body into a map from parameter name to value. Each
 * raw string value goes through the overridable deserialize hook, which subclasses replace to turn
 * values into objects.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.http.common.HttpConstants;
import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.url.URLEncodingTools;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpEntityApplicationFormUrlEncodedDecoder extends HttpEntityDecoder {

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException {
		if (entity == null) {
			// A missing body yields an empty map rather than null.
			return Collections.emptyMap();
		}
		// The charset taken from the Content-Type header is used to decode the percent-escapes;
		// HttpConstants.CHARSET_DEFAULT is the fallback.
		String charset = HttpTools.getContentTypeParamCharset(headers,
				HttpConstants.CHARSET_DEFAULT);
		String entityContent = EntityUtils.toString(entity);
		Map<String, String> parameters = URLEncodingTools
				.decodeEntity(entityContent, charset);
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String value = entry.getValue();
			result.put(entry.getKey(), deserialize(value));
		}
		return result;
	}

	/**
	 * Extension point applied to every value; the default keeps the decoded string unchanged.
	 */
	protected Object deserialize(String value) throws IOException {
		return value;
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

}
