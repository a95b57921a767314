/*
 * Binds a container service into Jetty by wrapping it in a servlet and mounting that servlet on
 * the servlet context handler stored under ATTR_CONTEXT in the container context. The servlet
 * class is the container's protocol servlet class name, loaded through the container's class
 * loader. When that name is empty, ServiceServlet is used instead.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceBinding;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.service.servlet.sif.ServiceServlet;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServletServiceBinding extends CommonServiceBinding<JettyServiceContainer> {

	public ServletServiceBinding(JettyServiceContainer container) {
		super(container);
	}

	@Override
	public void bind(IServiceContainerService service, IServiceContainerContext serviceContainerContext) throws ServiceException {
		// The container context must already hold its ServletContextHandler under ATTR_CONTEXT
		// before bind is called.
		ServletContextHandler servletContextHandler = (ServletContextHandler) serviceContainerContext.getAttribute(JettyServiceContainer.ATTR_CONTEXT);
		IServiceContainerServiceServlet servlet;
		try {
			if (StringTools.isEmpty(getContainer().getProtocolServletClassName())) {
				servlet = new ServiceServlet();
			} else {
				servlet = ObjectTools.createObject(getContainer().getProtocolServletClassName(), //
						IServiceContainerServiceServlet.class, getContainer().getClassLoader());
			}
		} catch (ObjectCreationException e) {
			// Wrapping keeps bind within its declared ServiceException when the named class can't
			// be created or doesn't implement the servlet interface.
			throw new ServiceException(e);
		}
		servlet.setServiceContainerService(service);
		String servletPath = service.getPath();
		if (servletPath.equals("/")) {
			servletPath = "/*";
		} else {
			servletPath = servletPath + "/*";
		}
		servletContextHandler.addServlet(new ServletHolder(servlet), servletPath);
	}

}
