/*
 * Wraps an HTTP response to record the content type set through this wrapper and whether a body
 * channel was requested. getContentType returns null until setContentType is called on the
 * wrapper, even if the wrapped response already has a type.
 */
package de.obvara.service.servlet.http;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ServiceServletResponse extends HttpServletResponseWrapper {
	private String contentType;

	private boolean replied = false;

	public ServiceServletResponse(HttpServletResponse response) {
		super(response);
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// The flag is set before delegating, so it reads true even if nothing is written or the
		// call throws.
		replied = true;
		return super.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		replied = true;
		return super.getWriter();
	}

	public boolean isReplied() {
		return replied;
	}

	@Override
	public void setContentType(String aContentType) {
		super.setContentType(aContentType);
		this.contentType = aContentType;
	}

}
