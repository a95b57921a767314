/*
 * Holds per-invocation state in plain fields. The servlet, request and response are fixed at
 * construction, while args, result, exception, content type and response entity are written and
 * read by successive handlers. Headers are not cached; they are rebuilt from the request on every
 * call.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A service invocation message
 * 
 */
public class Message implements IMessage {

	private final ServiceServlet servlet;

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private HttpEntity responseEntity;

	private String contentType;

	private Exception exception;

	private IArgs args;

	private Object result;

	public Message(ServiceServlet servlet, HttpServletRequest request,
			HttpServletResponse response) {
		this.servlet = servlet;
		this.request = request;
		this.response = response;
		// Args start as a fresh empty map, so handlers can put into it without a null check;
		// setArgs can replace the whole map later.
		this.args = Args.create();
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public Header[] getHeaders() {
		// Builds a new array on each call with one BasicHeader per value, so a header sent with
		// the values a and b yields two entries with the same name, in the order the request's
		// enumerations give them.
		List<Header> headers = new ArrayList<Header>();
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String name = headerNames.nextElement();
			Enumeration<String> headerValues = request.getHeaders(name);
			while (headerValues.hasMoreElements()) {
				String value = headerValues.nextElement();
				headers.add(new BasicHeader(name, value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}

	@Override
	public HttpServletRequest getRequest() {
		return request;
	}

	@Override
	public HttpServletResponse getResponse() {
		return response;
	}

	@Override
	public HttpEntity getResponseEntity() {
		return responseEntity;
	}

	@Override
	public Object getResult() {
		return result;
	}

	@Override
	public ServiceServlet getServlet() {
		return servlet;
	}

	/**
	 * This setter is not part of IMessage, so only callers holding a Message can swap out the
	 * whole argument map.
	 */
	public void setArgs(IArgs args) {
		this.args = args;
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public void setResponseEntity(HttpEntity responseEntity) {
		this.responseEntity = responseEntity;
	}

	@Override
	public void setResult(Object result) {
		this.result = result;
	}
}
