/*
 * Stores the request's context path, servlet path, Origin header, path info and query string under
 * fixed underscore-prefixed argument names. Later handlers and the service can then read them from
 * the argument map.
 */
package de.obvara.service.servlet.sif;

import de.obvara.tools.functor.ArgTools;

import javax.servlet.http.HttpServletRequest;

/**
 * A {@link IMessageHandler} that sets basic path arguments.
 * 
 */
public class RequestArgsAddPathHandler extends CommonMessageHandler {

	@Override
	public void handle(IMessage message) throws Exception {
		HttpServletRequest request = message.getRequest();
		ArgTools.putPath(message.getArgs(), "_contextPath",
				request.getContextPath());
		ArgTools.putPath(message.getArgs(), "_servletPath",
				request.getServletPath());
		ArgTools.putPath(message.getArgs(), "_origin",
				request.getHeader("Origin"));
		ArgTools.putPath(message.getArgs(), "_pathInfo",
				request.getPathInfo());
		ArgTools.putPath(message.getArgs(), "_queryString",
				request.getQueryString());
	}

}
