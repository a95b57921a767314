/*
 * Publishes JAX-WS service objects through Apache CXF on its embedded Jetty engine. configure and
 * the host, port and path setters keep baseUrl in step, and every service endpoint URL is built
 * from it. basicStart selects CXF as the JAX-WS provider, installs an engine factory that enables
 * sessions and remembers the engine, and adds logging interceptors, all before the base start
 * runs. startService starts an IStartStop implementation and then publishes it, recording the
 * Endpoint. stopService undoes these steps in reverse order, and basicStop shuts the captured
 * engine down.
 */
package de.obvara.web.service.server.jaxw;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.url.URLTools;
import de.obvara.web.service.server.base.CommonWSServer;
import de.obvara.web.service.server.base.IWSService;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;
import javax.xml.ws.spi.Provider;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngine;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

public class JAXWServer extends CommonWSServer {

	/**
	 * Keeps the trailing slash, as the server base URL needs.
	 */
	public static String createPathComponent(String path) {
		return createPathComponent(path, false);
	}

	/**
	 * Builds a relative path component, for example "//a//b" becomes "a/b/", or "a/b" when
	 * ignoreTrailingSlash is set. A null path, "" or "/" gives "".
	 */
	public static String createPathComponent(String path,
			boolean ignoreTrailingSlash) {
		if (path == null) {
			return "";
		}
		String canonicalPath = trimToSingleSlashes(path);
		canonicalPath = URLTools.withoutLeadingSeparator(canonicalPath);
		// The emptiness check stops "" from becoming "/", so an empty path leaves the base URL
		// ending in a single slash.
		if (!ignoreTrailingSlash && !canonicalPath.isEmpty()) {
			canonicalPath = URLTools.withTrailingSeparator(canonicalPath);
		}
		return canonicalPath;
	}

	/**
	 * Collapses each run of '/' into one slash and leaves other characters alone; for example,
	 * "//a///b/" becomes "/a/b/".
	 */
	protected static String trimToSingleSlashes(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '/' || b.length() <= 0 || b.charAt(b.length() - 1) != c) {
				b.append(c);
			}
		}
		return b.toString();
	}

	private String baseUrl;
	private String host;
	private String path = "";
	private String port;
	/**
	 * 10 * 1024 = 10240 is passed to both logging interceptors, but only when basicStart runs, so
	 * a later setter call affects only the next start.
	 */
	private int maxLogEntrySize = 10 * 1024;
	/**
	 * Maps each published service to its Endpoint so that stopService can find and stop it.
	 */
	private Map<IWSService, Endpoint> endpoints = new HashMap<IWSService, Endpoint>();
	/**
	 * Set by the factory subclass whenever Jetty creates an engine; if several are created, only
	 * the last one is kept and shut down.
	 */
	private JettyHTTPServerEngine engine;

	@Override
	protected void basicStart() {
		// JAX-WS consults this system property when it locates its Provider, so Endpoint.publish
		// uses CXF's implementation.
		System.setProperty(Provider.class.getName(),
				"org.apache.cxf.jaxws.spi.ProviderImpl");

		// The factory and interceptors are attached to the calling thread's default bus.
		final Bus bus = BusFactory.getThreadDefaultBus();

		JettyHTTPServerEngineFactory factory = new JettyHTTPServerEngineFactory() {
			@Override
			public synchronized JettyHTTPServerEngine createJettyHTTPServerEngine(
					String host, int port, String protocol)
					throws GeneralSecurityException, IOException {
				JettyHTTPServerEngine engine = super
						.createJettyHTTPServerEngine(host, port, protocol);
				// Enables HTTP session support on every engine this factory creates.
				engine.setSessionSupport(true);
				JAXWServer.this.engine = engine;
				return engine;
			}
		};
		factory.setBus(bus);
		bus.setExtension(factory, JettyHTTPServerEngineFactory.class);

		bus.getInInterceptors().add(new LoggingInInterceptor(getMaxLogEntrySize()));
		bus.getOutInterceptors().add(new LoggingOutInterceptor(getMaxLogEntrySize()));

		// Runs last, once the bus already carries the factory and the interceptors.
		super.basicStart();
	}

	@Override
	protected void basicStop() {
		super.basicStop();
		// Clearing the field after shutdown means a repeated stop does nothing, and a restart
		// relies on the factory to capture a new engine.
		if (engine != null) {
			engine.shutdown();
			engine = null;
		}
	}

	@Override
	public void configure(IElement configurer) throws ConfigurationException {
		super.configure(configurer);
		// The current values serve as defaults, so a missing attribute keeps the existing setting;
		// the base URL is then recomputed once.
		host = configurer.attributeValue("host", host);
		port = configurer.attributeValue("port", port);
		path = configurer.attributeValue("path", path);
		updateBaseUrl();
	}

	@Override
	protected IWSService createService(Object context, IElement configurer)
			throws ObjectCreationException {
		JAXWService service = new JAXWService(this);
		service.setName(configurer.attributeValue("name", null));
		service.setDescription(configurer.attributeValue("description", null));

		Object serviceImpl = ElementTools.createObject(configurer,
				Object.class, context, Args.create());
		// The context is injected before the implementation is attached and published.
		if (serviceImpl instanceof IContextSupport) {
			try {
				((IContextSupport) serviceImpl).setContext(context);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
		// Must come before the url fallback, because getName may read the @WebService annotation
		// of this implementation.
		service.setServiceImpl(serviceImpl);

		// the service name may be derived from the implementation
		String url = configurer.attributeValue("url", null);
		// A missing or empty url attribute falls back to the service name.
		if (StringTools.isEmpty(url)) {
			url = service.getName();
		}
		service.setLocalUrl(url);
		return service;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getHost() {
		return host;
	}

	public int getMaxLogEntrySize() {
		return maxLogEntrySize;
	}

	public String getPath() {
		return path;
	}

	public String getPort() {
		return port;
	}

	@Override
	public void serialize(IElement configurer)
			throws ElementSerializationException {
		super.serialize(configurer);
		configurer.setAttributeValue("host", host);
		configurer.setAttributeValue("port", port);
		configurer.setAttributeValue("path", path);
	}

	public void setHost(String host) {
		this.host = host;
		updateBaseUrl();
	}

	public void setMaxLogEntrySize(int maxLogEntrySize) {
		this.maxLogEntrySize = maxLogEntrySize;
	}

	public void setPath(String path) {
		this.path = path;
		updateBaseUrl();
	}

	public void setPort(String port) {
		this.port = port;
		updateBaseUrl();
	}

	@Override
	protected void startService(IWSService service) {
		if (service.getServiceImpl() instanceof IStartStop) {
			((IStartStop) service.getServiceImpl()).start();
		}
		// The implementation is started before it is published, so it is running when requests can
		// arrive.
		Endpoint endpoint = Endpoint.publish(service.getEndpointUrl(),
				service.getServiceImpl());
		endpoints.put(service, endpoint);
	}

	@Override
	protected void stopService(IWSService service) {
		// A service with no recorded endpoint still has its implementation stopped.
		Endpoint endpoint = endpoints.get(service);
		if (endpoint != null) {
			endpoint.stop();
			endpoints.remove(service);
		}
		if (service.getServiceImpl() instanceof IStartStop) {
			((IStartStop) service.getServiceImpl()).stop();
		}
	}

	protected void updateBaseUrl() {
		StringBuilder baseUrlBuilder = new StringBuilder("http://");
		String theHost = getHost();
		if (StringTools.isEmpty(theHost)) {
			theHost = "localhost";
		}
		baseUrlBuilder.append(theHost);
		String thePort = getPort();
		if (!StringTools.isEmpty(thePort)) {
			baseUrlBuilder.append(":").append(thePort);
		}
		baseUrlBuilder.append("/");
		baseUrlBuilder.append(createPathComponent(getPath()));
		baseUrl = baseUrlBuilder.toString();
	}

}
