package de.obvara.servlet.common;

import de.obvara.tools.http.locator.FileItemLocator;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.result.IResult;
import de.obvara.tools.result.IStreamResult;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload2.core.DiskFileItem;

/**
 * A servlet base that hands each request to {@link #basicService(CommonServletRequest,
 * CommonServletResponse)} and sends the object it returns as the response, unless the
 * implementation replied itself.
 */
public abstract class CommonServlet extends HttpServlet {

	protected abstract void basicDestroy();

	protected abstract void basicInit(ServletConfig config) throws ServletException;

	/**
	 * Serve a request.
	 * 
	 * @return The result to send: <code>null</code> (no content), an {@link IStreamResult}, an
	 *         {@link ILocator}, a byte array or any other object sent as its text.
	 */
	protected abstract Object basicService(CommonServletRequest request,
			CommonServletResponse response) throws Exception;

	/**
	 * Subclass cleanup runs before the superclass tears down.
	 */
	@Override
	public void destroy() {
		basicDestroy();
		super.destroy();
	}

	/**
	 * The uploaded content of the request: the first file of a multipart request, or the body of
	 * any other request that is no form.
	 * 
	 * @return The content or <code>null</code> if the request has none.
	 */
	protected ILocator getLocator(CommonServletRequest request) throws IOException {
		// For multipart requests the content is the first part that is not a form field. If there
		// are only form fields, the result is null and the body is not read as raw content.
		List<DiskFileItem> items = ServletTools.getMultipartItems(request);
		if (items != null) {
			for (DiskFileItem item : items) {
				if (!item.isFormField()) {
					return new FileItemLocator(item);
				}
			}
			return null;
		}
		String contentType = request.getContentType();
		// getContentLengthLong returns -1 when the length is unknown, so chunked bodies are still
		// read; only an explicit zero skips them.
		if (request.getContentLengthLong() == 0 || (contentType != null
				&& contentType.startsWith("application/x-www-form-urlencoded"))) { //$NON-NLS-1$
			return null;
		}
		byte[] content;
		InputStream in = request.getInputStream();
		try {
			content = StreamTools.toByteArray(in);
		} finally {
			StreamTools.close(in);
		}
		// Covers bodies of unknown length that turn out to be empty.
		if (content.length == 0) {
			return null;
		}
		// The whole body is held in memory.
		return new ByteArrayLocator(content, "upload.data"); //$NON-NLS-1$
	}

	/**
	 * @return The names of all request parameters (query, form and multipart).
	 */
	protected String[] getParameterNames(CommonServletRequest request) throws IOException {
		Set<String> names = ServletTools.getRequestParameterNames(request);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return All request parameters by name, uploaded files as locators.
	 */
	protected Map<String, Object> getParameters(CommonServletRequest request) throws IOException {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String name : ServletTools.getRequestParameterNames(request)) {
			result.put(name, ServletTools.getRequestParameterObject(request, name, null));
		}
		return result;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init runs first so getServletConfig() already works inside basicInit.
		super.init(config);
		basicInit(config);
	}

	/**
	 * Send <code>result</code> as the body of <code>response</code>.
	 */
	protected void sendResult(CommonServletResponse response, Object result) throws IOException {
		// A null result writes nothing and leaves the status and headers as the implementation set
		// them.
		if (result == null) {
			return;
		}
		String contentType = null;
		// The content type is taken before a stream result is unwrapped to its locator, which
		// would lose it.
		if (result instanceof IResult) {
			contentType = ((IResult) result).getContentType();
		}
		if (result instanceof IStreamResult) {
			result = ((IStreamResult) result).getLocator();
		}
		InputStream in;
		if (result instanceof ILocator) {
			in = ((ILocator) result).getInputStream();
		} else if (result instanceof byte[]) {
			in = new ByteArrayInputStream((byte[]) result);
		} else {
			// The text type applies only to objects sent as their string form; locators and byte
			// arrays fall back to application/octet-stream.
			if (contentType == null) {
				contentType = "text/plain; charset=UTF-8"; //$NON-NLS-1$
			}
			in = new ByteArrayInputStream(String.valueOf(result).getBytes(
					StandardCharsets.UTF_8));
		}
		if (contentType == null) {
			contentType = "application/octet-stream"; //$NON-NLS-1$
		}
		response.setContentType(contentType);
		OutputStream out = response.getOutputStream();
		// Only the input is closed here; the container owns the output stream, and flushBuffer
		// commits the response.
		try {
			StreamTools.copy(in, out);
		} finally {
			StreamTools.close(in);
		}
		response.flushBuffer();
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		CommonServletRequest request = new CommonServletRequest(req);
		CommonServletResponse response = new CommonServletResponse(resp);
		Object result;
		try {
			result = basicService(request, response);
		} catch (IOException | ServletException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}
		// When the implementation has already replied, the returned object is discarded.
		if (!response.isReplied()) {
			sendResult(response, result);
		}
	}

}
