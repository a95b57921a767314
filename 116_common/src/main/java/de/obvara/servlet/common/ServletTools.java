package de.obvara.servlet.common;

import de.obvara.tools.file.TempTools;
import de.obvara.tools.http.locator.FileItemLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload2.core.AbstractFileUpload;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileItem;
import org.apache.commons.fileupload2.core.FileUploadException;
import org.apache.commons.fileupload2.core.RequestContext;
import org.apache.commons.fileupload2.jakarta.JakartaServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;

/**
 * Helpers for servlet requests: the parts of a multipart (upload) request, request parameters
 * whether sent as query, form or multipart, and attributes bound to the request the current
 * thread serves.
 */
public class ServletTools {

	/**
	 * The request attribute caching the parsed parts, as the request body can be read only once.
	 */
	private static final String ATTR_MULTIPARTITEMS = ServletTools.class.getName()
			+ ".multipartItems"; //$NON-NLS-1$

	/**
	 * One map per thread, made on its first use; setRequestAttribute is the only code here that
	 * changes it.
	 */
	private static final ThreadLocal<Map<String, Object>> RequestAttributes = ThreadLocal
			.withInitial(HashMap::new);

	private static DiskFileItemFactory Factory;

	/**
	 * Synchronized so that concurrent first calls build one factory. Upload files go to the VM
	 * temp directory, and the tracker deletes them once their items are garbage collected.
	 */
	protected static synchronized DiskFileItemFactory getFileItemFactory() {
		if (Factory == null) {
			Factory = DiskFileItemFactory.builder()
					.setPath(TempTools.getTempDirVM().toPath())
					.setFileCleaningTracker(new FileCleaningTracker()).get();
		}
		return Factory;
	}

	/**
	 * The parts of a multipart POST request, parsed on the first call and kept with the request.
	 * 
	 * @param request
	 * @return The list of {@link FileItem} instances or <code>null</code> if the request is no
	 *         multipart request.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static List<DiskFileItem> getMultipartItems(final ServletRequest request)
			throws IOException {
		// The body can be read only once, so later calls must return the cached list, the same
		// instance.
		Object cached = request.getAttribute(ATTR_MULTIPARTITEMS);
		if (cached != null) {
			return (List<DiskFileItem>) cached;
		}
		// Only POST bodies are parsed. A request that is no HttpServletRequest has no method and
		// is judged by its content type alone.
		if (request instanceof HttpServletRequest
				&& !"POST".equalsIgnoreCase(((HttpServletRequest) request).getMethod())) { //$NON-NLS-1$
			return null;
		}
		// Lets the upload parser read straight from the servlet request.
		RequestContext context = new RequestContext() {
			@Override
			public String getCharacterEncoding() {
				return request.getCharacterEncoding();
			}

			@Override
			public long getContentLength() {
				return request.getContentLengthLong();
			}

			@Override
			public String getContentType() {
				return request.getContentType();
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return request.getInputStream();
			}
		};
		// A POST that is not multipart returns null and caches nothing, so this check runs again
		// on every call.
		if (!AbstractFileUpload.isMultipartContent(context)) {
			return null;
		}
		JakartaServletFileUpload<DiskFileItem, DiskFileItemFactory> upload = new JakartaServletFileUpload<>(
				getFileItemFactory());
		List<DiskFileItem> items;
		try {
			// On a parse failure nothing is cached, and the cause is kept in the IOException.
			items = upload.parseRequest(context);
		} catch (FileUploadException e) {
			throw new IOException("upload error", e); //$NON-NLS-1$
		}
		request.setAttribute(ATTR_MULTIPARTITEMS, items);
		return items;
	}

	/**
	 * The names of all request parameters, the parts of a multipart request first.
	 * 
	 * @param request
	 * @return The parameter names
	 * @throws IOException
	 */
	public static Set<String> getRequestParameterNames(ServletRequest request)
			throws IOException {
		// Insertion order puts multipart field names first; a name found in both sources appears
		// once.
		Set<String> result = new LinkedHashSet<>();
		List<DiskFileItem> items = getMultipartItems(request);
		if (items != null) {
			for (FileItem<?> item : items) {
				result.add(item.getFieldName());
			}
		}
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
			result.add(e.nextElement());
		}
		return Collections.unmodifiableSet(result);
	}

	/**
	 * The value of the request parameter <code>name</code>. In a multipart request an uploaded
	 * file is a {@link FileItemLocator}, a form field its string.
	 * 
	 * @param request
	 * @param name
	 * @param defaultValue
	 * @return The parameter value or <code>defaultValue</code>
	 * @throws IOException
	 */
	public static Object getRequestParameterObject(ServletRequest request, String name,
			Object defaultValue) throws IOException {
		List<DiskFileItem> items = getMultipartItems(request);
		if (items != null) {
			for (FileItem<?> item : items) {
				// The first part with this name wins, and later parts of the same name are not
				// returned here.
				if (name.equals(item.getFieldName())) {
					if (item.isFormField()) {
						return item.getString();
					}
					return new FileItemLocator(item);
				}
			}
		}
		// Falls back to the container's query and form parameters.
		String value = request.getParameter(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Bind an attribute to the request the current thread serves; <code>null</code> removes it.
	 * 
	 * @param name
	 * @param value
	 */
	public static void setRequestAttribute(String name, Object value) {
		if (value == null) {
			RequestAttributes.get().remove(name);
		} else {
			RequestAttributes.get().put(name, value);
		}
	}

	private ServletTools() {
		super();
	}
}
