/*
 * Holds one JAX-WS service: its name, description, implementation object and local URL, plus the
 * owning server. Endpoint and WSDL URLs are derived on every call from the server's current base
 * URL.
 */
package de.obvara.web.service.server.jaxw;

import de.obvara.web.service.server.base.IWSService;

import javax.jws.WebService;

public class JAXWService implements IWSService {

	private String name;

	private String localUrl;

	private String description;

	private Object serviceImpl;

	private JAXWServer server;

	public JAXWService(JAXWServer server) {
		super();
		this.server = server;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getEndpointUrl() {
		StringBuilder b = new StringBuilder();
		b.append(getServer().getBaseUrl());
		b.append(JAXWServer.createPathComponent(getLocalUrl(), true));
		return b.toString();
	}

	@Override
	public String getName() {
		// Without an explicit name, it reads serviceName from the implementation's @WebService
		// annotation and caches it. This needs serviceImpl to be set and its class to be
		// annotated.
		if (name == null) {
			Class<?> implClazz = getServiceImpl().getClass();
			WebService annotation = implClazz.getAnnotation(WebService.class);
			name = annotation.serviceName();
		}
		return name;
	}

	public JAXWServer getServer() {
		return server;
	}

	@Override
	public Object getServiceImpl() {
		return serviceImpl;
	}

	@Override
	public String getWsdlUrl() {
		return getEndpointUrl() + "?wsdl";
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServiceImpl(Object service) {
		this.serviceImpl = service;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

}
