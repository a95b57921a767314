/*
 * Binds a container service as a Jetty web application. bind builds a WebAppContext whose resource
 * base comes from getResourceBase, whose descriptor is WEB-INF/web.xml and whose context path is
 * the service path, then adds it as a handler of the container. The folder name is the webappDir
 * set by the creating service, or the service id when that is empty.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceBinding;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.ILocatorFactorySupport;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;

import org.eclipse.jetty.webapp.WebAppContext;

public class WebappServiceBinding extends
		CommonServiceBinding<JettyServiceContainer> {

	/**
	 * Folder name override; null or empty means the service id is used.
	 */
	private String webappDir;

	public WebappServiceBinding(JettyServiceContainer container) {
		super(container);
	}

	@Override
	public void bind(IServiceContainerService service,
			IServiceContainerContext serviceContainerContext)
					throws ServiceException {
		WebAppContext webAppContext = new WebAppContext();
		String resourceBase = getResourceBase(service);
		webAppContext.setResourceBase(resourceBase);
		webAppContext.setDescriptor("WEB-INF/web.xml");
		webAppContext.setContextPath(service.getPath());
		// Parent loader priority makes classes from the parent class loader take precedence over
		// classes inside the webapp.
		webAppContext.setParentLoaderPriority(true);
		getContainer().addHandler(webAppContext);
	}

	/**
	 * When the service supplies a locator factory, the folder is resolved through it and a failed
	 * lookup becomes a ServiceException. Otherwise the folder is taken under the file
	 * environment's base dir, so folder "shop" with base dir /srv gives /srv/shop.
	 */
	protected String getResourceBase(IServiceContainerService service)
			throws ServiceException {
		String folderName = getWebappFolderName(service);
		IService iService = service.getService();
		if (iService instanceof ILocatorFactorySupport) {
			ILocatorFactory locatorFactory = ((ILocatorFactorySupport) iService)
					.getLocatorFactory();
			ILocator locator;
			try {
				locator = locatorFactory
						.createLocator(folderName);
			} catch (IOException e) {
				throw new ServiceException(e);
			}
			return locator.getFullName();
		} else {
			return new File(FileEnvironment.get().getBaseDir(), folderName)
					.getAbsolutePath();
		}
	}

	public String getWebappDir() {
		return webappDir;
	}

	/**
	 * An explicitly set webappDir wins, and a null or empty one falls back to the service id.
	 */
	protected String getWebappFolderName(IServiceContainerService service) {
		if (!StringTools.isEmpty(getWebappDir())) {
			return getWebappDir();
		}
		return service.getId();
	}

	public void setWebappDir(String webappDirName) {
		this.webappDir = webappDirName;
	}

}
