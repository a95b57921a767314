/*
 * Hosts a list of web services and starts and stops them together. Services join through
 * addService, either directly or from configure, which turns each "service" child of a "services"
 * element into a service through the subclass's createService. start and stop set the started flag
 * and then walk the list in insertion order, handing each service to the subclass hooks
 * startService and stopService. Directory queries go to the file environment set by
 * setFileEnvironment or configureFromContext, and the class loader comes from the context when it
 * offers one.
 */
package de.obvara.web.service.server.base;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class CommonWSServer implements IWSServer,
		IElementSerializable, IFileEnvironment, IClassLoaderSupport {

	/**
	 * Hosted services in insertion order; addService does not check for duplicates, and
	 * removeService drops only the first equal entry.
	 */
	private List<IWSService> services = new ArrayList<IWSService>();

	private boolean started;

	private IFileEnvironment fileEnvironment;

	private IElement element;

	private Object context;

	protected CommonWSServer() {

	}

	public void addService(IWSService service) {
		services.add(service);
	}

	protected void basicStart() {
		for (Iterator i = services.iterator(); i.hasNext();) {
			IWSService service = (IWSService) i.next();
			startService(service);
		}
	}

	protected void basicStop() {
		for (Iterator i = services.iterator(); i.hasNext();) {
			IWSService service = (IWSService) i.next();
			stopService(service);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Refused once started, because services added now would miss the startService pass that
		// already ran.
		if (isStarted()) {
			throw new IllegalStateException("Server already started.");
		}
		IElement elementServices = element.element("services");
		if (elementServices != null) {
			for (Iterator i = elementServices.elementIterator("service"); i
					.hasNext();) {
				IElement elementService = (IElement) i.next();
				try {
					// getContext is read here, so setContext must come before configure for
					// createService to see it; a failure on one entry aborts the loop but keeps
					// the services added from earlier entries.
					IWSService service = createService(getContext(),
							elementService);
					addService(service);
				} catch (ObjectCreationException e) {
					throw new ConfigurationException(e);
				}
			}
		}
	}

	public void configureFromContext(Object context)
			throws ConfigurationException {
		if (context instanceof IFileEnvironment) {
			setFileEnvironment((IFileEnvironment) context);
		}
	}

	protected abstract IWSService createService(Object context,
			IElement elementService) throws ObjectCreationException;

	@Override
	public File getBaseDir() {
		return fileEnvironment.getBaseDir();
	}

	@Override
	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	public IFileEnvironment getFileEnvironment() {
		return fileEnvironment;
	}

	@Override
	public File getProfileDir() {
		return fileEnvironment.getProfileDir();
	}

	@Override
	public List<IWSService> getServices() {
		// A copy, so callers can change the returned list without touching the hosted services.
		return new ArrayList<IWSService>(services);
	}

	@Override
	public File getTempDir() {
		return fileEnvironment.getTempDir();
	}

	@Override
	public File getWorkingDir() {
		return fileEnvironment.getWorkingDir();
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void removeService(IWSService service) {
		services.remove(service);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {

	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setFileEnvironment(IFileEnvironment fileEnvironment) {
		this.fileEnvironment = fileEnvironment;
	}

	@Override
	public void start() {
		if (isStarted()) {
			return;
		}
		// The flag is set before the hooks run, so if a startService call throws the server still
		// counts as started and a second start returns at once.
		started = true;
		basicStart();
	}

	protected abstract void startService(IWSService service);

	@Override
	public void stop() {
		if (!isStarted()) {
			return;
		}
		started = false;
		basicStop();
	}

	public boolean stopRequested(Set controller) {
		return true;
	}

	protected abstract void stopService(IWSService service);

}
