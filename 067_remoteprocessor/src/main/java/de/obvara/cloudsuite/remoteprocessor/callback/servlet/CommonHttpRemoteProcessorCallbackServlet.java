/*
 * Reads the fields of a remote processor callback from an HTTP request through ServletTools: the
 * job id, the state, the results of each document and the data entries. A document result is
 * looked up by index under documents.N.result. For index zero, a single unindexed document.result
 * is used as a fallback. Subclasses can loop over indexes from zero until getDocumentResultStream
 * returns null.
 */
package de.obvara.cloudsuite.remoteprocessor.callback.servlet;

import de.obvara.servlet.common.ServletTools;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * A support class for HttpServlet Remote Processor callbacks.
 * 
 */
public abstract class CommonHttpRemoteProcessorCallbackServlet extends HttpServlet {

	public static final String CHARSET_DEFAULT = "ISO_8859_1";

	/**
	 * Returns null when neither key is present. The document.result fallback applies only to index
	 * 0, so for dIndex 2 only documents.2.result is read.
	 */
	public Object getDocumentResult(HttpServletRequest request, int dIndex) throws IOException {
		String name = "documents." + dIndex + ".result";
		Object result = ServletTools.getRequestParameterObject(request, name, null);
		if (result == null) {
			if (dIndex == 0) {
				name = "document.result";
				result = ServletTools.getRequestParameterObject(request, name, null);
			}
		}
		return result;
	}

	public String getDocumentResultName(HttpServletRequest request, int dIndex) throws IOException {
		Object result = getDocumentResult(request, dIndex);
		if (result == null) {
			return null;
		}
		if (result instanceof ILocator) {
			return ((ILocator) result).getFullName();
		}
		// Any other value, such as a String, is turned into text with String.valueOf.
		return String.valueOf(result);
	}

	public InputStream getDocumentResultStream(HttpServletRequest request, int dIndex) throws IOException {
		Object result = getDocumentResult(request, dIndex);
		if (result == null) {
			return null;
		}
		if (result instanceof ILocator) {
			return ((ILocator) result).getInputStream();
		} else if (result instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) result);
		} else {
			// Values of other types, such as a String, give null. A caller looping over indexes
			// treats that the same as a missing result and stops.
			return null;
		}
	}

	public String getJobId(HttpServletRequest request) throws IOException {
		// String.valueOf turns a missing parameter into the text "null", not into a null
		// reference. The same holds for getJobState.
		return String.valueOf(ServletTools.getRequestParameterObject(request, "jobId", null));
	}

	public String getJobState(HttpServletRequest request) throws IOException {
		return String.valueOf(ServletTools.getRequestParameterObject(request, "state", null));
	}

	public Map<String, Object> getCallbackData(HttpServletRequest request) throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		for (String key : ServletTools.getRequestParameterNames(request)) {
			if (key.startsWith("data.")) {
				Object value = ServletTools.getRequestParameterObject(request, key, null);
				// replace removes every occurrence of "data.", not just the prefix. For example,
				// data.x.data.y becomes the key x.y.
				String datakey = key.replace("data.", "");
				data.put(datakey, value);
			} else if (key.equals("data")) {
				String datakey = "data";
				Object value = ServletTools.getRequestParameterObject(request, datakey, null);
				data.put(datakey, value);
			}
		}
		return data;
	}

	/**
	 * Copies every request parameter under its own name, without filtering by prefix.
	 */
	public Map<String, Object> getParameters(HttpServletRequest request) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		for (String key : ServletTools.getRequestParameterNames(request)) {
			Object value = ServletTools.getRequestParameterObject(request, key, null);
			params.put(key, value);
		}
		return params;
	}
}
