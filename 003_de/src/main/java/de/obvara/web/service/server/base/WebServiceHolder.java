package de.obvara.web.service.server.base;

import javax.xml.ws.Endpoint;

/**
 * Holds a service together with its endpoint.
 */
public class WebServiceHolder {

	/**
	 * Pairs a hosted service with the endpoint it is published at.
	 */
	private IWSService service;

	private Endpoint endpoint;

}
