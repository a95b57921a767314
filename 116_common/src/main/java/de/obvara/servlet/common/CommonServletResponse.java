package de.obvara.servlet.common;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response as a {@link CommonServlet} and the SIF servlet hand it to their handlers. It
 * records whether a body stream or writer was taken (the response is then replied) and keeps the
 * content type set through it.
 */
public class CommonServletResponse extends HttpServletResponseWrapper {

	/**
	 * Only set through setContentType of this wrapper, so a type set on the wrapped response
	 * elsewhere stays unseen and getContentType gives null.
	 */
	private String contentType;

	private boolean replied = false;

	public CommonServletResponse(HttpServletResponse response) {
		super(response);
	}

	/**
	 * @return The content type set through this wrapper, otherwise null.
	 */
	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Set before delegating, so the response counts as replied even if the wrapped call
		// throws.
		replied = true;
		return super.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		replied = true;
		return super.getWriter();
	}

	/**
	 * @return True if a body stream or writer was taken.
	 */
	public boolean isReplied() {
		return replied;
	}

	@Override
	public void setContentType(String contentType) {
		super.setContentType(contentType);
		this.contentType = contentType;
	}

}
