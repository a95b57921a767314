/*
 * Runs the services of a common service container through a ULS servlet container driven by a ULS
 * listener that each subclass supplies. initializeAfterCreation builds the servlet container first
 * and the listener second, and the two setters wire them together, so the one set last still
 * reaches the other. Publishing creates one servlet context per container context, then one
 * servlet per service, mapped under the service path. Lifecycle hooks clear stale contexts,
 * republish and start on resume, and stop the servlet container on suspend and connector stop.
 * Pool size, retry count and URI prefix live on the listener.
 */
package de.obvara.service.uls.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerException;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.service.servlet.sif.ServiceServlet;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;
import de.obvara.uls.container.ULSServletConfig;
import de.obvara.uls.container.ULSServletContainer;
import de.obvara.uls.container.ULSServletContext;
import de.obvara.uls.container.ULSServletMap;
import de.obvara.uls.kernel.ULSListener;

import java.io.File;

/**
 * A container for services provided by an ULS servlet.
 * 
 */
public abstract class ULSServiceContainer extends CommonServiceContainer {

	/**
	 * Null until initializeAfterCreation runs, which is why every lifecycle hook checks it first.
	 */
	private ULSServletContainer servletContainer;

	/**
	 * Holds the pool size, retry count and URI prefix that the delegating getters and setters here
	 * read and write, so those throw a NullPointerException before initializeAfterCreation.
	 */
	private ULSListener listener;

	/**
	 * Read from the "protocolServlet" attribute; null or empty selects ServiceServlet when
	 * services are published.
	 */
	private String protocolServletClassName;

	public ULSServiceContainer() {
		super();
	}

	@Override
	protected void basicResume() throws Exception {
		super.basicResume();
		// Contexts are cleared before publishServices so that start, called last, sees only
		// contexts built by this pass.
		if (getServletContainer() != null) {
			// remove all lingering servlet context before (re)starting the
			// service container
			getServletContainer().clearServletContexts();
			// recreate all services
			publishServices();
			// restart the servlet container
			getServletContainer().start();
		}
	}

	@Override
	protected void basicStartBefore() throws Exception {
		super.basicStartBefore();
		// remove all lingering servlet context before (re)starting the service
		// container
		if (getServletContainer() != null) {
			getServletContainer().clearServletContexts();
		}
	}

	@Override
	protected void basicSuspend() throws Exception {
		// The servlet container stops before the superclass suspends, the reverse of the resume
		// order.
		if (getServletContainer() != null) {
			getServletContainer().stop();
		}
		super.basicSuspend();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Needs the listener from initializeAfterCreation; the listener reads its own settings
		// from the same element.
		getListener().configure(element);
		// A missing attribute yields null, which falls back to ServiceServlet.
		protocolServletClassName = element.attributeValue("protocolServlet",
				null);
	}

	protected abstract ULSListener createListener() throws ObjectCreationException;

	/**
	 * The listener is not set here; setServletContainer and setListener wire it in afterwards.
	 */
	protected ULSServletContainer createServletContainer() throws ObjectCreationException {
		ULSServletContainer container = new ULSServletContainer();
		container.setId(getId());
		container.setEnvironment(this);
		container.setContext(getContext());
		return container;
	}

	public ULSListener getListener() {
		return listener;
	}

	public int getPoolSize() {
		return getListener().getPoolSize();
	}

	/**
	 * @return the protocolServletClassName
	 */
	public String getProtocolServletClassName() {
		return protocolServletClassName;
	}

	/**
	 * The number of times the same packet is tried to be processed in case of
	 * lingering exceptions.
	 * 
	 * @return The max number of attempts to retry processing a packet.
	 */
	public int getRetryCount() {
		return getListener().getRetryCount();
	}

	public ULSServletContainer getServletContainer() {
		return servletContainer;
	}

	public String getUriPrefix() {
		return getListener().getUriPrefix();
	}

	@Override
	public void initializeAfterCreation() {
		try {
			// The container is created while the listener is still null, so setListener on the
			// next line is what hands the listener to the container. The superclass initialization
			// runs only after both exist.
			setServletContainer(createServletContainer());
			setListener(createListener());
		} catch (ObjectCreationException e) {
			// On failure, super.initializeAfterCreation is never reached.
			throw new ServiceContainerException(e);
		}
		super.initializeAfterCreation();
	}

	@Override
	protected void publishServices(IServiceContainerContext context) throws ServiceException {
		// The container's own base dir is the default, replaced when the context is itself a file
		// environment.
		File baseDir = getFileEnvironment().getBaseDir();
		if (context instanceof IFileEnvironment) {
			baseDir = ((IFileEnvironment) context).getBaseDir();
		}
		String path = context.getPath();
		// The per-service overload looks this context up again by the same path, so it must be
		// registered before services of this context are published.
		ULSServletContext servletContext = getServletContainer()
				.createServletContext(baseDir, path);
		servletContext.setSessionExpiration(getSessionExpiration());
		servletContext.setDisplayName(context.getId());
		getServletContainer().addServletContext(servletContext);
		super.publishServices(context);
	}

	@Override
	protected void publishServices(IServiceContainerContext context, IServiceContainerService service)
			throws ServiceException {
		ULSServletContext servletContext = getServletContainer()
				.getServletContext(context.getPath());
		ULSServletConfig config = servletContext.createServletConfig();
		IServiceContainerServiceServlet servlet;
		try {
			// A new servlet instance is made for each service; a custom class is loaded through
			// this container's class loader and must implement IServiceContainerServiceServlet.
			if (StringTools.isEmpty(getProtocolServletClassName())) {
				servlet = new ServiceServlet();
			} else {
				servlet = ObjectTools.createObject(
						getProtocolServletClassName(),
						IServiceContainerServiceServlet.class, getClassLoader());
			}
		} catch (ObjectCreationException e) {
			// Nothing has been added to the servlet context yet when this is thrown.
			throw new ServiceException(e);
		}
		servlet.setServiceContainerService(service);
		config.setServlet(servlet);
		config.setServletName(service.getId());
		servletContext.addServletConfig(config);
		ULSServletMap map = servletContext.createServletMap();
		String path = service.getPath();
		map.setPattern(path.equals("/") ? "/*" : path + "/*");
		map.setServletConfig(config);
		servletContext.addServletMap(map);
		super.publishServices(context, service);
	}

	@Override
	public void serialize(IElement root) throws ElementSerializationException {
		// The listener writes its settings to the same root, matching configure.
		getListener().serialize(root);
		root.setAttributeValue("protocolServlet", getProtocolServletClassName());
		super.serialize(root);
	}

	@Override
	public void setContext(Object context) throws ConfigurationException {
		super.setContext(context);
		if (getServletContainer() != null) {
			// The servlet container is given the class loader, not the context object passed in.
			getServletContainer().setContext(getClassLoader());
		}
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		// Keeps both ids equal; a container created later copies the id in setServletContainer.
		if (getServletContainer() != null) {
			getServletContainer().setId(id);
		}
	}

	protected void setListener(ULSListener listener) {
		this.listener = listener;
		// Wires the listener into an existing container.
		if (servletContainer != null) {
			servletContainer.setListener(listener);
		}
	}

	public void setPoolSize(int poolSize) {
		// The old value is read before the change so triggerChanged reports the old and new
		// values.
		Integer oldPoolSize = getPoolSize();
		getListener().setPoolSize(poolSize);
		triggerChanged("poolSize", oldPoolSize, poolSize);
	}

	/**
	 * The ServletClass to use to handle the protocol.
	 * 
	 * @param protocolServletClassName
	 *            the classname to use
	 */
	public void setProtocolServletClassName(String protocolServletClassName) {
		this.protocolServletClassName = protocolServletClassName;
	}

	public void setRetryCount(int retryCount) {
		Integer oldRetryCount = getRetryCount();
		getListener().setRetryCount(retryCount);
		triggerChanged("retryCount", oldRetryCount, retryCount);
	}

	protected void setServletContainer(ULSServletContainer servletContainer) {
		this.servletContainer = servletContainer;
		if (this.servletContainer != null) {
			this.servletContainer.setListener(getListener());
			// Registers this container as a reporter of the servlet container.
			this.servletContainer.addReporter(this);
			this.servletContainer.setId(getId());
		}
	}

	public void setUriPrefix(String uriPrefix) {
		String oldUriPrefix = getUriPrefix();
		getListener().setUriPrefix(uriPrefix);
		triggerChanged("uriPrefix", oldUriPrefix, uriPrefix);
	}

	@Override
	protected void startConnector() throws Exception {
		super.startConnector();
		// Starts after the superclass connector, while stopConnector stops it after the
		// superclass.
		if (getServletContainer() != null) {
			getServletContainer().start();
		}
	}

	@Override
	protected void stopConnector() throws Exception {
		super.stopConnector();
		if (getServletContainer() != null) {
			getServletContainer().stop();
		}
	}

}
