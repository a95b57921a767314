package de.obvara.tools.http.content;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpEntityTextPlainDecoder extends HttpEntityDecoder {

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity) throws IOException {
		if (entity == null) {
			return "";
		}
		String filename = HttpTools.getContentDispositionParamFilename(headers, null);
		if (StringTools.isEmpty(filename)) {
			return EntityUtils.toString(entity);
		} else {
			return basicDecodeToLocator(entity, filename);
		}
	}

	public String getContentType() {
		return "text/plain";
	}
}
