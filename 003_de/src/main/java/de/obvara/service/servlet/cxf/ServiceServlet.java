/*
 * Publishes a JAX-WS endpoint on a CXF servlet and adds logging and header-marking interceptors to
 * it. The endpoint's implementation is a service invoker, loaded by class name, that receives the
 * container service set on this servlet. So setServiceContainerService must be called before init.
 * init first runs the CXF base initialization, then createEndpoint. finalizeServletInit copies
 * bus.properties entries into the CXF bus. destroy stops the endpoint before the base cleanup. The
 * endpoint field allows only one published endpoint at a time and is cleared on stop.
 */
package de.obvara.service.servlet.cxf;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.service.servlet.common.IServiceContainerServiceServlet;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.cxf.CommonLoggingInterceptor;
import de.obvara.web.service.cxf.LoggingInInterceptor;
import de.obvara.web.service.cxf.LoggingOutInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;

import org.apache.cxf.BusFactory;
import org.apache.cxf.interceptor.InterceptorProvider;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.cxf.ws.addressing.Names;

/**
 * An implementation of an {@link IServiceContainerServiceServlet} providing a
 * web service endpoint.
 */
public class ServiceServlet extends CXFNonSpringServlet implements IServiceContainerServiceServlet {
	protected static final String ATTR_SESSION = "session";

	private static final ILogger Log = PACKAGE.Log;

	private static final String SERVLET_BUS_PROPERTIES_RESOURCE = "/cxf/bus.properties";

	private IServiceContainerService serviceContainerService;

	private Endpoint endpoint;

	/**
	 * Passed into both logging interceptors when createEndpoint runs, so a change after publishing
	 * does not reach an endpoint that already exists.
	 */
	private int maxLogEntrySize = 10240;

	public ServiceServlet() {
		super();
	}

	/**
	 * Create and publish the web service endpoint.
	 */
	protected void createEndpoint() throws ServletException {
		// A second publish is refused while an endpoint exists; destroyEndpoint resets the field,
		// after which this method may run again.
		if (endpoint != null) {
			throw new IllegalStateException("endpoint already created");
		}
		// Endpoint.publish below uses the default bus, so this makes the endpoint register on this
		// servlet's bus; the relative address "/" then belongs to this servlet.
		BusFactory.setDefaultBus(getBus());
		ServiceInvoker serviceInvoker = createServiceInvoker();
		// The container is read once here; replacing it later through the setter does not update
		// the invoker.
		serviceInvoker.setServiceContainerService(getServiceContainerService());
		endpoint = Endpoint.publish("/", serviceInvoker);
		// The endpoint returned by CXF also implements InterceptorProvider, which lets
		// interceptors be attached after publishing.
		InterceptorProvider provider = (InterceptorProvider) endpoint;
		{
			// Inbound chain: a TRACE-level logger limited by maxLogEntrySize, followed by the
			// marker for the addressing headers of both namespaces.
			CommonLoggingInterceptor interceptor = new LoggingInInterceptor(
					getMaxLogEntrySize());
			interceptor.setLogLevel(Level.TRACE);
			provider.getInInterceptors().add(interceptor);

			// mark the known ws-addressing headers as understood
			MarkUnderstoodInterceptor markInterceptor = new MarkUnderstoodInterceptor();
			markInterceptor.addHeader(Names.WSA_TO_QNAME);
			markInterceptor.addHeader(Names.WSA_FROM_QNAME);
			markInterceptor.addHeader(Names.WSA_REPLYTO_QNAME);
			markInterceptor.addHeader(Names.WSA_FAULTTO_QNAME);
			markInterceptor.addHeader(Names.WSA_ACTION_QNAME);
			markInterceptor.addHeader(Names.WSA_MESSAGEID_QNAME);
			// 2004/08 addressing headers
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "To"));
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "From"));
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "ReplyTo"));
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "FaultTo"));
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "Action"));
			markInterceptor.addHeader(new QName(
					"http://schemas.xmlsoap.org/ws/2004/08/addressing", "MessageID"));
			provider.getInInterceptors().add(markInterceptor);
		}
		{
			// The outbound chain only gets the matching logger.
			CommonLoggingInterceptor interceptor = new LoggingOutInterceptor(
					getMaxLogEntrySize());
			interceptor.setLogLevel(Level.TRACE);
			provider.getOutInterceptors().add(interceptor);
		}
	}

	/**
	 * Create and configure a service invoker instance to be used by the
	 * endpoint to handle requests.
	 * 
	 * @return The {@link ServiceInvoker} instance to be used
	 */
	protected ServiceInvoker createServiceInvoker() throws ServletException {
		try {
			// The invoker class is loaded by name through this servlet's class loader; a creation
			// failure becomes a ServletException, which makes init fail.
			return ObjectTools.createObject(
					"com.rentatix.api.webservice.impl.CallServiceServiceInvoker",
					ServiceInvoker.class, getClass().getClassLoader());
		} catch (ObjectCreationException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Stop the web service endpoint.
	 */
	@Override
	public void destroy() {
		// The endpoint is stopped first, while the bus set up by the base class is still in use.
		destroyEndpoint();
		super.destroy();
	}

	/**
	 * Stop the web service endpoint.
	 */
	protected void destroyEndpoint() {
		if (endpoint == null) {
			return;
		}
		endpoint.stop();
		endpoint = null;
	}

	@Override
	protected void finalizeServletInit(ServletConfig sc) throws ServletException {
		super.finalizeServletInit(sc);
		// A bus.properties under WEB-INF wins; the SERVLET_BUS_PROPERTIES_RESOURCE path is tried
		// only when it is absent, and with neither the bus is left unchanged. Each entry is copied
		// as a string and overwrites a same-named bus property. Because load reads everything
		// before the copy starts, a read error copies no entries and is only logged as a warning.
		InputStream resourceAsStream = getResourceAsStream("/WEB-INF/cxf/bus.properties");
		if (resourceAsStream == null) {
			resourceAsStream = getResourceAsStream(SERVLET_BUS_PROPERTIES_RESOURCE);
		}
		if (resourceAsStream != null) {
			try {
				Properties properties = new Properties();
				properties.load(resourceAsStream);
				Map busProperties = getBus().getProperties();
				for (String propertyName : properties.stringPropertyNames()) {
					busProperties.put(propertyName, properties.getProperty(propertyName));
				}
			} catch (IOException e) {
				Log.warn(e.getMessage());
			}
		}
	}

	public int getMaxLogEntrySize() {
		return maxLogEntrySize;
	}

	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	/**
	 * Initialize this servlet.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Runs after super.init, which sets up the bus that createEndpoint uses.
		createEndpoint();
	}

	public void setMaxLogEntrySize(int maxLogEntrySize) {
		this.maxLogEntrySize = maxLogEntrySize;
	}

	@Override
	public void setServiceContainerService(IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}

}
