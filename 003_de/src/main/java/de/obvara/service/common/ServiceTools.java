/*
 * Static helpers that run a service by uri and keep the 'com.rentatix.service' instrument in step
 * with containers and their services. execute resolves the container from the uri authority
 * through the container registry and lets that container handle the whole uri. The insert, update
 * and delete helpers each get the instrument through getProvider, write the objects to it, then
 * flush it once; they log any failure instead of throwing. The private context class reads its
 * class loader and directories from that instrument on every call.
 */
package de.obvara.service.common;

import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Static helpers that run services by uri and persist containers and services in the
 * "com.rentatix.service" instrument.
 */
public class ServiceTools {

	/**
	 * Create a new context providing the class loader and the file environment of
	 * the service instrument.
	 * 
	 * @return A new context object.
	 */
	public static Object createNewServiceContainerContext() {

		return new NewServiceContainerContext();
	}

	/**
	 * Directly invoke a service by uri. The uri authority names the container.
	 * 
	 * @return The result.
	 * @throws ServiceException
	 */
	public static Object execute(String uri, IArgs args, Map<String, Object> context) throws ServiceException {
		URI uri2;
		try {
			// A syntax error becomes a ServiceException before any registry lookup is made.
			uri2 = new URI(uri);
		} catch (URISyntaxException e) {
			throw new ServiceException("malformed uri", e);
		}
		String container = uri2.getAuthority();
		try {
			IServiceContainerContainer serviceContainerContainer = ServiceContainerRegistry
					.get().lookupServiceContainer(container);
			if (serviceContainerContainer == null) {
				// This missing-container error is caught by the Throwable branch below, so it
				// reaches the caller wrapped in a ServiceException.
				throw new FunctorInternalException("container '" + container + "' not found");
			}
			return serviceContainerContainer.execute(uri, args, context);
		} catch (ServiceException e) {
			// ServiceExceptions from the container pass through as they are, so only other
			// throwables get wrapped.
			throw e;
		} catch (Throwable e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Delete a container and its services from the registry.
	 */
	public static void extensionDeleteServiceContainer(IServiceContainerContainer scc) {
		try {
			IInstrument provider = getProvider();
			// The container is deleted first, then every service of every context it holds; the
			// instrument is flushed once after all deletions.
			InstrumentTools.objectDelete(provider, "com.rentatix.service", scc);
			for (IServiceContainerContext context : scc.getServiceContainerContexts()) {
				for (IServiceContainerService service : context.getServiceContainerServices()) {
					InstrumentTools.objectDelete(provider, "com.rentatix.service", service);
				}
			}
			provider.flush();
		} catch (Exception e) {
			// Any failure, even partway through the loop, is only logged at SEVERE and not passed
			// to the caller, and the flush is then skipped.
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Delete a container service from the registry.
	 */
	public static void extensionDeleteServiceContainerService(Object service) {
		try {
			IInstrument provider = getProvider();
			InstrumentTools.objectDelete(provider, "com.rentatix.service", service);
			provider.flush();
		} catch (Exception e) {
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Insert a container and its services into the registry.
	 */
	public static void extensionInsertServiceContainer(IServiceContainerContainer scc) {
		try {
			IInstrument provider = getProvider();
			// Mirrors the delete: the container first, then each service of each context, followed
			// by one flush.
			InstrumentTools.objectInsert(provider, "com.rentatix.service", scc);
			for (IServiceContainerContext context : scc.getServiceContainerContexts()) {
				for (IServiceContainerService service : context.getServiceContainerServices()) {
					InstrumentTools.objectInsert(provider, "com.rentatix.service", service);
				}
			}
			provider.flush();
		} catch (Exception e) {
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Insert a container service into the registry.
	 */
	public static void extensionInsertServiceContainerService(Object service) {
		try {
			IInstrument provider = getProvider();
			InstrumentTools.objectInsert(provider, "com.rentatix.service", service);
			provider.flush();
		} catch (Exception e) {
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Update a container in the registry.
	 */
	public static void extensionUpdateServiceContainer(IServiceContainerContainer scc) {
		try {
			IInstrument provider = getProvider();
			// Only the container object is updated; its services are not touched, unlike insert
			// and delete.
			InstrumentTools.objectUpdate(provider, "com.rentatix.service", scc);
			provider.flush();
		} catch (Exception e) {
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Update a container service in the registry.
	 */
	public static void extensionUpdateServiceContainerService(Object service) {
		try {
			IInstrument provider = getProvider();
			InstrumentTools.objectUpdate(provider, "com.rentatix.service", service);
			provider.flush();
		} catch (Exception e) {
			PACKAGE.Log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Looks up the 'com.rentatix.service' instrument and creates it in the local directory store
	 * if it is absent; the result is not cached, so each helper call repeats the lookup.
	 */
	protected static IInstrument getProvider() throws ObjectCreationException, InstrumentRegistryException {
		return InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(),
				"com.rentatix.service", DirectoryInstrumentStore.getLocal());
	}

	/**
	 * Context handed out by createNewServiceContainerContext; every getter delegates to the
	 * instrument resolved at call time and turns its checked lookup errors into
	 * UnreachableCodeError.
	 */
	private static class NewServiceContainerContext implements IClassLoaderSupport, IFileEnvironment {

		@Override
		public File getBaseDir() {
			try {
				IInstrument instrument = getProvider();
				return instrument.getBaseDir();
			} catch (ObjectCreationException | InstrumentRegistryException e) {
				// should not happen
				throw new UnreachableCodeError();
			}
		}

		@Override
		public ClassLoader getClassLoader() {
			try {
				IInstrument instrument = getProvider();
				return instrument.getClassLoader();
			} catch (ObjectCreationException | InstrumentRegistryException e) {
				// should not happen
				throw new UnreachableCodeError();
			}
		}

		@Override
		public File getProfileDir() {
			try {
				IInstrument instrument = getProvider();
				return instrument.getProfileDir();
			} catch (ObjectCreationException | InstrumentRegistryException e) {
				// should not happen
				throw new UnreachableCodeError();
			}
		}

		@Override
		public File getTempDir() {
			try {
				IInstrument instrument = getProvider();
				return instrument.getTempDir();
			} catch (ObjectCreationException | InstrumentRegistryException e) {
				// should not happen
				throw new UnreachableCodeError();
			}
		}

		@Override
		public File getWorkingDir() {
			try {
				IInstrument instrument = getProvider();
				return instrument.getWorkingDir();
			} catch (ObjectCreationException | InstrumentRegistryException e) {
				// should not happen
				throw new UnreachableCodeError();
			}
		}

	}
}
