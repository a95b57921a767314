/*
 * Runs a Jetty server as a service container. configure reads the port, SSL, client-auth, CORS and
 * pool settings from an element, and serialize writes them back. On start, basicStartBefore stops
 * any earlier server and builds a new one through createServer: one plain or SSL connector and an
 * empty HandlerList. A TRACE-denying handler is added to that list, then one ServletContextHandler
 * for each published context. startConnector tries the configured ports in turn, suspend and
 * resume stop and restart the same server, and the host and port queries read the shared connector
 * field.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceBinding;
import de.obvara.service.container.IServiceBindingFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LookupLocatorFactory;
import de.obvara.tools.number.NumberInstance;
import de.obvara.tools.number.NumberInterval;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.http.HttpCompliance;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Slf4jLog;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A service container using Jetty.
 * <p>
 * This service container is usually used to implement REST APIs or other
 * http based protocols for which a servlet or filter container is adequate.
 * <p>
 * A jetty service container uses
 * <ul>
 * <li>the Jetty server for main service container functionality,</li>
 * <li>a new {@link ServletContextHandler} for each added (sub-) container,</li>
 * <li>a new {@link ServletServiceBinding} for each contained service,</li>
 * <li>optional basic authentication on a per service container base,</li>
 * <li>optional SSL support, denying unsecured connections</li>
 * </ul>
 */
public class JettyServiceContainer extends CommonServiceContainer {

	/**
	 * The role granted to all configured users
	 */
	private static final String ROLE_USER = "user";

	/**
	 * Context attribute under which publishServices stores the ServletContextHandler it created
	 * for that context.
	 */
	protected static final Attribute ATTR_CONTEXT = new Attribute("context");

	/**
	 * Create a keystore from a {@link ILocator}.
	 *
	 * @param storeLocator
	 * @return
	 * @throws Exception
	 */
	public static KeyStore createKeyStore(ILocator storeLocator) throws Exception {
		// A null locator yields a null store rather than an exception.
		if (storeLocator == null) {
			return null;
		}
		// Each outcome (loading, loaded, failed, not found) is logged at TRACE level with the
		// locator's full name.
		PACKAGE.Log.log(Level.TRACE, "key store " + storeLocator.getFullName() + " loading");
		if (storeLocator.exists()) {
			InputStream in = null;
			try {
				// The store is always read as type JKS and loaded with a null password; the
				// configured passwords reach Jetty separately through SslContextFactory in
				// createServer.
				KeyStore keyStore = KeyStore.getInstance("JKS");
				in = storeLocator.getInputStream();
				keyStore.load(in, null);
				PACKAGE.Log.log(Level.TRACE, "key store " + storeLocator.getFullName() + " loaded");
				return keyStore;
			} catch (Exception e) {
				// Failures are logged and rethrown unchanged; the finally block closes the stream
				// whether loading succeeded or not.
				PACKAGE.Log.log(Level.TRACE, "key store " + storeLocator.getFullName() + " load failed");
				throw e;
			} finally {
				StreamTools.close(in);
			}
		} else {
			PACKAGE.Log.log(Level.TRACE, "key store " + storeLocator.getFullName() + " not found");
			// A locator that does not exist raises FileNotFoundException carrying the store's full
			// name.
			throw new FileNotFoundException(storeLocator.getFullName());
		}
	}

	/**
	 * If <code>true</code>, enable cors filter
	 */
	private boolean corsEnabled;

	/**
	 * A comma separated list of allowed origins (as you can find in http headers)
	 */
	private String corsAllowedOrigins;

	private int port;

	/**
	 * The optional service protocol servlet class name.
	 */
	private String protocolServletClassName;

	/**
	 * Selects between the SSL and the plain connector in createServer, and the protocol value
	 * published through zeroconf.
	 */
	private boolean useSsl;

	/**
	 * The client authentication type, "basic" enables basic authentication
	 */
	private String clientAuthType;

	/**
	 * Both flags are passed to SslContextFactory, and only when useSsl is set; need makes a client
	 * certificate mandatory, while want only asks for one.
	 */
	private boolean wantClientAuth;

	private boolean needClientAuth;

	/**
	 * Users for basic authentication; configure appends to this list and createSecurityHandler
	 * copies it into a Jetty UserStore for each published context.
	 */
	private List<User> users;

	/**
	 * The jetty server instance
	 */
	private Server server;

	/**
	 * Connector of the current server, replaced by each createServer call and read by
	 * getCurrentHost, getCurrentPort and getHost.
	 */
	private ServerConnector connector;

	/*
	 * The currently configured keystore name.
	 */
	private String keyStoreName;

	/*
	 * The decoded store
	 */
	private KeyStore keyStore;

	/**
	 * Set only through setTrustStore; while null, getOrCreateTrustStore loads a store from
	 * trustStoreName.
	 */
	private KeyStore trustStore;

	/**
	 * Empty secrets are not handed to Jetty; createServer checks each one with CryptoTools.isEmpty
	 * first.
	 */
	private Secret keyStorePassword = Secret.EMPTY;

	private String trustStoreName;

	private Secret trustStorePassword = Secret.EMPTY;

	/**
	 * The password to access the certificate in the keystore
	 */
	private Secret keyPassword = Secret.EMPTY;

	/**
	 * If true, bind to localhost/127.0.0.1 only
	 */
	private boolean bindLocalhost;

	/**
	 * Left null until getPoolSize fills in the default interval from 8 to 254; serialize writes it
	 * out.
	 */
	private NumberWrapper poolSize;

	/**
	 * Port text parsed by NumberParser in startConnector; every number it yields is tried as a
	 * port in turn.
	 */
	private String portDefinition;

	/**
	 * Defaults to plain HTTP on port definition 80, client auth type none, CORS off, no store
	 * names and empty secrets.
	 */
	public JettyServiceContainer() {
		super();
		this.corsEnabled = false;
		this.corsAllowedOrigins = "";
		this.portDefinition = "80";
		this.port = 80;
		this.useSsl = false;
		this.keyStoreName = null;
		this.keyStorePassword = Secret.EMPTY;
		this.trustStoreName = null;
		this.trustStorePassword = Secret.EMPTY;
		this.keyPassword = Secret.EMPTY;
		this.bindLocalhost = false;
		this.clientAuthType = "none";
		this.users = new ArrayList<User>();
		this.needClientAuth = false;
		this.wantClientAuth = false;
	}

	protected void addHandler(Handler handler) {
		// Relies on the server's handler being the HandlerList set in createServer; before
		// createServer has run, the server is null and this throws a NullPointerException.
		HandlerList handlers = (HandlerList) getServer().getHandler();
		handlers.addHandler(handler);
	}

	@Override
	protected void basicResume() throws Exception {
		// The superclass step runs first, then the same server instance stopped by basicSuspend is
		// started again.
		super.basicResume();
		if (getServer() != null) {
			getServer().start();
		}
	}

	@Override
	protected void basicStartBefore() throws Exception {
		super.basicStartBefore();
		// Jetty's own logging is routed through SLF4J before the new server is built.
		Log.setLog(new Slf4jLog());
		// stop connector if it was used before
		stopConnector();
		// create a new server
		server = createServer();
		// Added before any context handler; a HandlerList tries its handlers in order until one
		// marks the request handled, so TRACE requests never reach the contexts.
		addHandler(new DenyTraceHandler());
	}

	@Override
	protected void basicSuspend() throws Exception {
		// Stops but does not destroy the server, so basicResume can start the same instance again.
		if (getServer() != null) {
			getServer().stop();
		}
		super.basicSuspend();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Most settings fall back to their current value when the attribute is absent; the store
		// names fall back to null and the CORS origins to an empty string.
		setBindLocalhost(ElementTools.getBoolean(element, "bindLocalhost", isBindLocalhost()));
		try {
			// A null poolSize leaves the current value; text that does not parse as an integer
			// surfaces as a ConfigurationException.
			setPoolSize(ElementTools.getString(element, "poolSize", null));
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
		setUseSsl(ElementTools.getBoolean(element, "useSsl", isUseSsl()));
		setNeedClientAuth(ElementTools.getBoolean(element, "needClientAuth", isNeedClientAuth()));
		setWantClientAuth(ElementTools.getBoolean(element, "wantClientAuth", isWantClientAuth()));
		setKeyStoreName(ElementTools.getString(element, "keystore", null));
		setKeyStorePassword(ElementTools.getSecretHide(element, "keystorePassword", getKeyStorePassword()));
		setKeyPassword(ElementTools.getSecretHide(element, "keyPassword", getKeyPassword()));
		setTrustStoreName(ElementTools.getString(element, "truststore", null));
		setTrustStorePassword(ElementTools.getSecretHide(element, "truststorePassword", getTrustStorePassword()));
		setProtocolServletClassName(element.attributeValue("protocolServlet", getProtocolServletClassName()));
		IElement user = element.element("clientAuth");
		if (user != null) {
			// The client-auth type and users are read only when a clientAuth child exists; its
			// type defaults to none, which turns basic authentication off.
			setClientAuthType(ElementTools.getString(user, "type", "none"));
			Iterator<IElement> iter = user.elementIterator("user");
			while (iter.hasNext()) {
				IElement entry = iter.next();
				User u = new User(ElementTools.getString(entry, "name", null),
						deobfuscatePassword(ElementTools.getString(entry, "password", null)));
				users.add(u);
			}
		}
		setCorsEnabled(ElementTools.getBoolean(element, "corsEnabled", isCorsEnabled()));
		setCorsAllowedOrigins(ElementTools.getString(element, "corsAllowedOrigins", ""));
		// The port is read last and kept as text; it is only parsed when startConnector runs.
		setPortDefinition(ElementTools.getString(element, "port", getPortDefinition()));
	}

	@Override
	protected IServiceBindingFactory createDefaultBindingFactory() {
		return new IServiceBindingFactory() {
			@Override
			public IServiceBinding createBinding(IServiceContainerContainer container) {
				// Every binding created by this factory is a new ServletServiceBinding tied to
				// this container, whatever container argument is passed.
				return new ServletServiceBinding(JettyServiceContainer.this);
			}
		};
	}

	/**
	 * Create a {@link ILocator} matching to keyStore/trustStore.
	 *
	 * We give priority to a local {@link ILocatorFactory} before a global
	 * {@link ILocatorFactory}.
	 *
	 * @return A {@link ILocator} matching to keyStore/trustStore.
	 * @throws IOException
	 *             If we cannot resolve the name of the keystore/truststore.
	 */
	protected ILocator createKeyStoreLocator(String name) throws IOException {
		// Variables in the name are expanded first; the lookup then receives the container's own
		// locator factory ahead of the global one.
		String expandedName = expand(name);
		LookupLocatorFactory lookupLocatorFactory = new LookupLocatorFactory(
				new ILocatorFactory[] { getLocatorFactory(), LocatorFactory.get() });
		return lookupLocatorFactory.createLocator(expandedName);
	}

	protected SecurityHandler createSecurityHandler() {
		// Only the exact client-auth type basic produces a handler; for any other type this
		// returns null and publishServices sets no security handler.
		if (isUseBasicAuth()) {
			// Every path under the context requires BASIC login with the single user role, which
			// each configured user is granted; DC_NONE places no transport requirement.
			Constraint constraint = ConstraintSecurityHandler.createConstraint("BASIC", true, new String[] { ROLE_USER },
					Constraint.DC_NONE);
			ConstraintMapping mapping = new ConstraintMapping();
			mapping.setConstraint(constraint);
			mapping.setPathSpec("/*");
			ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler();
			securityHandler.setAuthMethod("BASIC");
			HashLoginService loginService = new HashLoginService();
			UserStore userStore = new UserStore();
			for (User user : getUsers()) {
				userStore.addUser(user.getName(), new Password(user.getPassword()), new String[] { ROLE_USER });
			}
			loginService.setUserStore(userStore);
			securityHandler.setLoginService(loginService);
			securityHandler.setConstraintMappings(new ConstraintMapping[] { mapping });
			return securityHandler;
		}
		return null;
	}

	protected Server createServer() throws Exception {
		Server server = new Server();
		// configure 1st connector
		// backing pojo (configuration) for the connector
		HttpConfiguration httpConfig = new HttpConfiguration();
		// Uses a 32000-byte output buffer, and the HTTPS configuration copies this object, so both
		// modes share these settings.
		httpConfig.setOutputBufferSize(32000);
		httpConfig.setSendServerVersion(true);
		// With SSL the connector puts the SSL factory in front of HTTP/1.1 on the same port, so
		// that port accepts only TLS connections.
		if (isUseSsl()) {
			SslContextFactory sslContextFactory = new SslContextFactory();
			sslContextFactory.setKeyStore(getOrCreateKeyStore());
			// Empty passwords are skipped, so Jetty gets no value for them at all.
			if (!CryptoTools.isEmpty(getKeyStorePassword())) {
				sslContextFactory.setKeyStorePassword(getKeyStorePassword().getString());
			}
			if (!CryptoTools.isEmpty(getKeyPassword())) {
				sslContextFactory.setKeyManagerPassword(getKeyPassword().getString());
			}
			sslContextFactory.setTrustStore(getOrCreateTrustStore());
			if (!CryptoTools.isEmpty(getTrustStorePassword())) {
				sslContextFactory.setTrustStorePassword(getTrustStorePassword().getString());
			}
			sslContextFactory.setNeedClientAuth(isNeedClientAuth());
			sslContextFactory.setWantClientAuth(isWantClientAuth());
			sslContextFactory.setRenegotiationAllowed(false);
			HttpConfiguration httpsConfig = new HttpConfiguration(httpConfig);
			// SecureRequestCustomizer marks requests as secure and exposes the TLS session details
			// to servlets.
			httpsConfig.addCustomizer(new SecureRequestCustomizer());
			SslConnectionFactory sslConnectionFactory = new SslConnectionFactory(sslContextFactory,
					HttpVersion.HTTP_1_1.asString());
			// Request parsing follows RFC 7230 compliance in both connector variants.
			HttpConnectionFactory connectionFactory = new HttpConnectionFactory(httpsConfig, HttpCompliance.RFC7230);
			connector = new ServerConnector(server, new ConnectionFactory[] { sslConnectionFactory, connectionFactory });
		} else {
			HttpConnectionFactory connectionFactory = new HttpConnectionFactory(httpConfig, HttpCompliance.RFC7230);
			connector = new ServerConnector(server, new ConnectionFactory[] { connectionFactory });
		}
		// Without bindLocalhost no host is set, so the connector listens on all interfaces.
		if (isBindLocalhost()) {
			// bind to loopback address, thus deny calls from outside.
			connector.setHost("127.0.0.1");
		}
		server.setConnectors(new Connector[] { connector });
		// The handler list starts empty; basicStartBefore and publishServices fill it through
		// addHandler.
		HandlerList handlers = new HandlerList();
		server.setHandler(handlers);
		return server;
	}

	protected String deobfuscatePassword(String password) {
		return new Password(password).toString();
	}

	public String getClientAuthType() {
		return clientAuthType;
	}

	public String getCorsAllowedOrigins() {
		return corsAllowedOrigins;
	}

	/**
	 * The host that is used at this container (for service references)
	 * <p>
	 * The container must be started to determine a host that all client requests
	 * will work. So, if the container is not started, return non deterministic
	 * values.
	 */
	public String getCurrentHost() {
		// Before the connector has started, this falls back to getHost.
		if (connector == null || connector.isStarted() == false) {
			return getHost();
		}
		// After start, an SSL connector reports the first alias that its SslContextFactory
		// returns; when there are several, the order of that Set decides which one is used.
		if (connector.getDefaultConnectionFactory() instanceof SslConnectionFactory) {
			SslConnectionFactory f = (SslConnectionFactory) connector.getDefaultConnectionFactory();
			Set<String> aliases = f.getSslContextFactory().getAliases();
			if (!aliases.isEmpty()) {
				return aliases.iterator().next();
			}
		}
		return getHost();
	}

	/**
	 * The actually used (possible dynamically assigned) port
	 *
	 * @return The actually used (possible dynamically assigned) port
	 */
	@Override
	public int getCurrentPort() {
		// Returns 0 while not started; afterwards getLocalPort gives the port actually bound,
		// which differs from the configured one when port 0 asks for a dynamic port.
		if (connector == null || connector.isStarted() == false) {
			return 0;
		}
		return connector.getLocalPort();
	}

	@Override
	public String getHost() {
		// While started, returns the host set on the connector, which createServer sets only when
		// bindLocalhost is on.
		if (connector != null && connector.isStarted()) {
			return connector.getHost();
		}
		return super.getHost();
	}

	public Secret getKeyPassword() {
		return keyPassword;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String getKeyStoreName() {
		return keyStoreName;
	}

	public Secret getKeyStorePassword() {
		return keyStorePassword;
	}

	protected KeyStore getOrCreateKeyStore() throws Exception {
		// A store set through setKeyStore takes precedence; otherwise a store is loaded from
		// keyStoreName on every call and is not kept in the field.
		if (getKeyStore() == null) {
			ILocator storeLocator = createKeyStoreLocator(getKeyStoreName());
			return createKeyStore(storeLocator);
		}
		return getKeyStore();
	}

	protected KeyStore getOrCreateTrustStore() throws Exception {
		if (getTrustStore() == null) {
			ILocator storeLocator = createKeyStoreLocator(getTrustStoreName());
			return createKeyStore(storeLocator);
		}
		return getTrustStore();
	}

	public NumberWrapper getPoolSize() {
		// Stores the default interval on first access, so later calls and serialize all see the
		// same object.
		if (poolSize == null) {
			NumberInterval defaultPoolSize = new NumberInterval();
			defaultPoolSize.setFrom(8);
			defaultPoolSize.setTo(254);
			poolSize = defaultPoolSize;
		}
		return poolSize;
	}

	public int getPort() {
		return port;
	}

	public String getPortDefinition() {
		return portDefinition;
	}

	public String getProtocolServletClassName() {
		return protocolServletClassName;
	}

	public Server getServer() {
		return server;
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	public String getTrustStoreName() {
		return trustStoreName;
	}

	public Secret getTrustStorePassword() {
		return trustStorePassword;
	}

	public List<User> getUsers() {
		return users;
	}

	public boolean isBindLocalhost() {
		return bindLocalhost;
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	public boolean isCorsEnabled() {
		return corsEnabled;
	}

	public boolean isNeedClientAuth() {
		return needClientAuth;
	}

	public boolean isUseBasicAuth() {
		// The comparison is case-sensitive, so only the exact value basic enables basic
		// authentication.
		return "basic".equals(getClientAuthType());
	}

	public boolean isUseSsl() {
		return useSsl;
	}

	public boolean isWantClientAuth() {
		return wantClientAuth;
	}

	protected String obfuscatePassword(String password) {
		return Password.obfuscate(password);
	}

	@Override
	protected void publishServices(IServiceContainerContext context) throws ServiceException {
		String contextPath = context.getPath();
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		if (getSessionExpiration() instanceof ExpireTimeout) {
			// The ExpireTimeout value is divided by 1000 for Jetty's seconds, for example 1800000
			// becomes 1800; the int cast is applied before the division.
			handler.getSessionHandler().setMaxInactiveInterval((int) ((ExpireTimeout) getSessionExpiration()).getValue()
					/ 1000);
		} else {
			PACKAGE.Log.log(Level.WARN, "expiration condition " + getSessionExpiration()
					+ " can't be used for Jetty, set expiration to 0 (never");
			handler.getSessionHandler().setMaxInactiveInterval(0); // never expire
		}
		// Appended after the TRACE handler, and after the contexts published earlier.
		addHandler(handler);
		handler.setErrorHandler(new ErrorHandler() {
			@Override
			protected void handleErrorPage(HttpServletRequest request, Writer writer, int code, String message)
					throws IOException {
				super.handleErrorPage(request, writer, code, message);
			}
		});
		handler.setContextPath(contextPath);
		handler.setDisplayName(context.getId());
		// A new security handler with its own user store is built for each context.
		SecurityHandler securityHandler = createSecurityHandler();
		if (securityHandler != null) {
			handler.setSecurityHandler(securityHandler);
		}
		// The handler is stored under ATTR_CONTEXT before the superclass publishing runs, so that
		// code can read it from the context.
		context.setAttribute(ATTR_CONTEXT, handler);
		// Aktivierung CORS Filter
		if (isCorsEnabled()) {
			FilterHolder holder = new FilterHolder();
			holder.setInitParameter(CrossOriginFilter.ALLOWED_ORIGINS_PARAM, getCorsAllowedOrigins());
			CrossOriginFilter coFilter = new CrossOriginFilter();
			holder.setFilter(coFilter);
			// The filter covers every path of this context, and the configured origins text is
			// passed unchanged as Jetty's allowed-origins parameter.
			handler.addFilter(holder, "*", null);
		}
		super.publishServices(context);
	}

	@Override
	protected void publishZeroconf(IServiceContainerContext context, IServiceContainerService serviceContainer,
			Map<String, Object> properties) {
		super.publishZeroconf(context, serviceContainer, properties);
		// The protocol published through zeroconf follows useSsl, not the connector's actual
		// state.
		String protocol = isUseSsl() ? "https" : "http";
		properties.put("protocol", protocol);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// Writes the port definition text rather than the bound port, so that configure can read
		// it back unchanged.
		element.setAttributeValue("port", getPortDefinition());
		if (!StringTools.isEmpty(getProtocolServletClassName())) {
			element.setAttributeValue("protocolServlet", getProtocolServletClassName());
		}
		element.setAttributeValue("bindLocalhost", String.valueOf(isBindLocalhost()));
		element.setAttributeValue("poolSize", String.valueOf(getPoolSize()));
		element.setAttributeValue("useSsl", String.valueOf(isUseSsl()));
		element.setAttributeValue("needClientAuth", String.valueOf(isNeedClientAuth()));
		element.setAttributeValue("wantClientAuth", String.valueOf(isWantClientAuth()));
		element.setAttributeValue("keystore", getKeyStoreName());
		ElementTools.putSecretTemplate(element, "keystorePassword", getKeyStorePassword());
		ElementTools.putSecretTemplate(element, "keyPassword", getKeyPassword());
		element.setAttributeValue("truststore", getTrustStoreName());
		ElementTools.putSecretTemplate(element, "truststorePassword", getTrustStorePassword());
		IElement user = element.newElement("clientAuth");
		user.setAttributeValue("type", getClientAuthType());
		for (User u : getUsers()) {
			IElement entry = user.newElement("user");
			entry.setAttributeValue("name", u.getName());
			entry.setAttributeValue("password", obfuscatePassword(u.getPassword()));
		}
		element.setAttributeValue("corsEnabled", String.valueOf(isCorsEnabled()));
		element.setAttributeValue("corsAllowedOrigins", getCorsAllowedOrigins());
		super.serialize(element);
	}

	public void setBindLocalhost(boolean bindLocalhost) {
		this.bindLocalhost = bindLocalhost;
	}

	public void setClientAuthType(String clientAuthType) {
		this.clientAuthType = clientAuthType;
	}

	public void setCorsAllowedOrigins(String corsAllowedOrigins) {
		this.corsAllowedOrigins = corsAllowedOrigins;
	}

	public void setCorsEnabled(boolean corsEnabled) {
		this.corsEnabled = corsEnabled;
	}

	public void setKeyPassword(Secret keyPassword) {
		this.keyPassword = keyPassword;
	}

	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public void setKeyStorePassword(Secret keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setNeedClientAuth(boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	public void setPoolSize(int poolSize) {
		// Wraps a single count in NumberInstance, whereas the default is an interval.
		this.setPoolSize(new NumberInstance(poolSize));
	}

	protected void setPoolSize(NumberWrapper poolSize) {
		this.poolSize = poolSize;
	}

	public void setPoolSize(String text) throws IOException {
		if (text == null) {
			return;
		}
		// Surrounding whitespace is trimmed before the text is parsed as an integer.
		this.setPoolSize(NumberParser.parseInteger(text.trim()));
	}

	public void setPortDefinition(String portDefinition) {
		this.portDefinition = portDefinition;
	}

	public void setProtocolServletClassName(String protocolServletClassName) {
		this.protocolServletClassName = protocolServletClassName;
	}

	public void setTrustStore(KeyStore trustStore) {
		this.trustStore = trustStore;
	}

	public void setTrustStoreName(String trustStoreName) {
		this.trustStoreName = trustStoreName;
	}

	public void setTrustStorePassword(Secret trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	public void setWantClientAuth(boolean wantClientAuth) {
		this.wantClientAuth = wantClientAuth;
	}

	@Override
	protected void startConnector() throws Exception {
		super.startConnector();
		if (getServer() != null) {
			Exception exception = null;
			NumberWrapper ports = null;
			try {
				// A syntax error is rethrown as a ConfigurationException carrying the parser's
				// message.
				ports = NumberParser.parse(getPortDefinition());
			} catch (Exception e) {
				throw new ConfigurationException("ports invalid syntax (" + ExceptionTools.getMessage(e) + ")", e);
			}
			// A missing or empty definition is rejected; otherwise each number sets the connector
			// port and a start is attempted, and any failure is remembered before the next number
			// is tried.
			if (ports != null && !ports.isEmpty()) {
				// try each configured port in turn
				for (Iterator<Number> iter = ports.iterator(); iter.hasNext();) {
					int port = iter.next().intValue();
					connector.setPort(port);
					try {
						getServer().start();
					} catch (Exception e) {
						exception = e;
					}
				}
			} else {
				throw new ConfigurationException("ports is required property");
			}
			// The last recorded failure is thrown only when the server is not started at the end;
			// for a single port such as 8080 there is exactly one attempt.
			if (!getServer().isStarted() && exception != null) {
				throw exception;
			}
		}
	}

	@Override
	protected void stopConnector() throws Exception {
		// Failures from stop and destroy are both ignored, so an earlier server that fails to shut
		// down cleanly does not stop basicStartBefore from building a new one.
		super.stopConnector();
		if (getServer() != null) {
			try {
				getServer().stop();
			} catch (Exception e) {
			}
			try {
				getServer().destroy();
			} catch (Exception e) {
			}
		}
	}

}
