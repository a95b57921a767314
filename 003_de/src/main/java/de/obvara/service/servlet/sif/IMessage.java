/*
 * Defines the mutable state that a chain of message handlers passes along for one servlet
 * invocation: the request and response, an argument map, the result object, its encoded entity and
 * content type, and any exception raised.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.functor.IArgs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A service invocation message
 * 
 */
public interface IMessage {

	public IArgs getArgs();

	public String getContentType();

	public Exception getException();

	public Header[] getHeaders();

	public HttpServletRequest getRequest();

	public HttpServletResponse getResponse();

	public HttpEntity getResponseEntity();

	public Object getResult();

	public ServiceServlet getServlet();

	public void setContentType(String contentType);

	public void setException(Exception exception);

	public void setResponseEntity(HttpEntity responseEntity);

	public void setResult(Object result);

}
