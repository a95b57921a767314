package com.rentatix.service.client.protocol;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base of the protocols that call a service over HTTP; the service is given as a URL (for example
 * "http://host:8080/service") whose parts are kept for the call.
 */
public class HttpProtocol extends Protocol {

	private final String protocol;

	private final String host;

	private final int port;

	private final String service;

	public HttpProtocol(String aService) throws MalformedURLException {
		super();
		// A malformed URL or unknown protocol throws here, so no protocol is built from one.
		URL url = new URL(aService);
		protocol = url.getProtocol();
		host = url.getHost();
		port = url.getPort();
		service = url.getFile();
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return The port, -1 for the default port of the protocol.
	 */
	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return The path (and query) of the service on the host.
	 */
	public String getService() {
		return service;
	}

}
