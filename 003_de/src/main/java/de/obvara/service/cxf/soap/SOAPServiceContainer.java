package de.obvara.service.cxf.soap;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.cxf.common.CXFServiceContainer;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.web.service.server.base.IWSService;
import de.obvara.web.service.server.jaxw.JAXWServer;
import de.obvara.web.service.server.jaxw.JAXWService;

public class SOAPServiceContainer extends CXFServiceContainer {

	private static final String DEFAULT_PATH = "/";

	private static final String DEFAULT_PORT = "8081";

	private static final String DEFAULT_HOST = "localhost";

	protected String createPath(IServiceContainerContext context,
			IServiceContainerService service) {
		StringBuilder servicePath = new StringBuilder();
		String contextPath = context.getPath();
		// A root context path of "/" is dropped so it does not double the slash. For example,
		// context "/api" with service "/x" gives "/api/x", and context "/" gives "/x".
		if (!contextPath.equals("/")) {
			servicePath.append(contextPath);
		}
		servicePath.append(service.getPath());
		return servicePath.toString();
	}
	
	/**
	 * Creates a JAXW server object used by the service container and sets default path, port 
	 * and host.
	 * 
	 * @return JAXW server
	 */
	@Override
	protected JAXWServer createServer() throws ObjectCreationException {
		// Host, port and path start at defaults that configure may override later.
		JAXWServer server = new JAXWServer();
		server.setContext(getContext());
		server.setFileEnvironment(getFileEnvironment());
		server.setHost(DEFAULT_HOST);
		server.setPort(DEFAULT_PORT);
		server.setPath(DEFAULT_PATH);
		return server;
	}

	/**
	 * Creates a new {@link ServiceInvoker} instance.
	 * 
	 * @return
	 * @throws ServiceException
	 */
	protected ServiceInvoker createServiceInvoker() throws ServiceException {
		try {
			// The invoker class is loaded by name through this class's loader and must be a
			// subclass of ServiceInvoker, or creation fails with a ServiceException.
			return ObjectTools.createObject("com.rentatix.api.webservice.impl.CallServiceServiceInvoker", ServiceInvoker.class, getClass().getClassLoader());
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Uses {@link JAXWService} to wrap {@link IServiceContainerService}
	 * 
	 */
	@Override
	protected IWSService createServiceWrapper(
			IServiceContainerContext context, IServiceContainerService service)
			throws ServiceException {
		JAXWService wrapper = new JAXWService(getServer());
		// Every wrapper gets its own invoker instance that is bound to a single container service.
		ServiceInvoker service2 = createServiceInvoker();
		service2.setServiceContainerService(service);
		wrapper.setServiceImpl(service2);
		// The service id becomes the endpoint name, and the derived path becomes the local URL.
		wrapper.setName(service.getId());
		wrapper.setLocalUrl(createPath(context, service));
		return wrapper;
	}

	/**
	 * The host adapter used by the server.
	 * 
	 * @return
	 * @see {@link JAXWServer#getHost()}
	 */
	@Override
	public String getHost() {
		return getServer().getHost();
	}

	/**
	 * The default path on the host adapter used by the server.
	 * 
	 * @return
	 * @see {@link JAXWServer#getPath()}
	 */
	public String getPath() {
		return getServer().getPath();
	}

	/**
	 * The port used by the server.
	 * 
	 * @return
	 * @see {@link JAXWServer#getPort()}
	 */
	public String getPort() {
		return getServer().getPort();
	}

	/**
	 * The JAXW server used by this service container.
	 * 
	 * @see {@link CXFServiceContainer#getServer()}
	 * @return
	 */
	@Override
	public JAXWServer getServer() {
		return (JAXWServer) super.getServer();
	}

	public void setHost(String host) {
		// The old value is read before it is changed, so listeners receive both the old and the
		// new value.
		String oldHost = this.getHost();
		getServer().setHost(host);
		triggerChanged("host", oldHost, host);
	}

	/**
	 * The default path on the host used by the server.
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		String oldPath = this.getPath();
		getServer().setPath(path);
		triggerChanged("path", oldPath, path);
	}

	public void setPort(String port) {
		String oldPort = this.getPort();
		getServer().setPort(port);
		triggerChanged("port", oldPort, port);
	}
}
