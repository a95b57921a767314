package de.obvara.service.common;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerObject;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * The installer of the extension point "com.rentatix.service": it creates the service containers,
 * their contexts and services from the elements that {@link ServiceTools} writes to the instrument
 * "com.rentatix.service" of the user and registers them in the {@link ServiceContainerRegistry}.
 * <ul>
 * <li>"container": a container (attribute "class"), in the context of
 * {@link ServiceTools#createNewServiceContainerContext()}</li>
 * <li>"context": a context of the container named by attribute "container"</li>
 * <li>"service": a service of the context named by attribute "context" (the root context "" if
 * there is none, created on demand as the console does) of the container named by attribute
 * "container"</li>
 * <li>"factory": a factory registered with the {@link Outlet} (the container types the console
 * offers)</li>
 * </ul>
 * The installer is deferred: the {@link ServiceLauncher} installs the extensions when the
 * container of the program starts.
 */
public class ServiceContainerInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XA_CONTAINER = "container";

	public static final String XA_CONTEXT = "context";

	public static final String XE_CONTAINER = "container";

	public static final String XE_CONTEXT = "context";

	public static final String XE_FACTORY = "factory";

	public static final String XE_SERVICE = "service";

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		// A missing "id" attribute gives null.
		String id = element.attributeValue("id", null);
		if (XE_CONTAINER.equals(element.getName())) {
			// Deleting an unknown container is not an error; the result is null.
			IServiceContainerContainer container = ServiceContainerRegistry.get().lookupServiceContainer(id);
			if (container != null) {
				ServiceContainerRegistry.get().unregisterServiceContainer(container);
			}
			return container;
		}
		if (XE_CONTEXT.equals(element.getName())) {
			IServiceContainerContainer container = lookupContainer(extension, element);
			IServiceContainerContext context = container == null ? null : container
					.lookupServiceContainerContext(id);
			if (context != null) {
				container.unregisterServiceContainerContext(context);
			}
			return context;
		}
		if (XE_SERVICE.equals(element.getName())) {
			IServiceContainerContainer container = lookupContainer(extension, element);
			// A service is found by searching every context of the container for its id, not by
			// its "context" attribute, and the first context that holds it is used.
			IServiceContainerContext context = container == null ? null : lookupContextOfService(container, id);
			if (context == null) {
				return null;
			}
			IServiceContainerService service = context.lookupServiceContainerService(id);
			context.unregisterServiceContainerService(service);
			return service;
		}
		if (XE_FACTORY.equals(element.getName())) {
			IFactory<?> factory = Outlet.get().lookupFactory(id);
			if (factory != null) {
				Outlet.get().unregisterFactory(factory);
			}
			return factory;
		}
		return super.basicInstallDelete(extension, element);
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		try {
			if (XE_CONTAINER.equals(element.getName())) {
				// A container gets a new service container context; a factory gets the provider of
				// the extension instead.
				IServiceContainerContainer container = ElementTools.createObject(element,
						IServiceContainerContainer.class, ServiceTools.createNewServiceContainerContext(),
						Args.create());
				if (container instanceof ServiceContainerObject) {
					((ServiceContainerObject) container).setPersistent(true);
				}
				// Each object is registered only after it has been created and configured, so one
				// that fails is never registered.
				ServiceContainerRegistry.get().registerServiceContainer(container);
				return container;
			}
			if (XE_CONTEXT.equals(element.getName())) {
				IServiceContainerContainer container = lookupContainer(extension, element);
				// An element naming an unknown container is skipped with the warning from
				// lookupContainer, and the result is null.
				if (container == null) {
					return null;
				}
				// The new context must be IElementConfigurable; otherwise the ClassCastException
				// is caught below and logged.
				IServiceContainerContext context = container.createServiceContainerContext();
				((IElementConfigurable) context).configure(element);
				container.registerServiceContainerContext(context);
				return context;
			}
			if (XE_SERVICE.equals(element.getName())) {
				IServiceContainerContainer container = lookupContainer(extension, element);
				if (container == null) {
					return null;
				}
				IServiceContainerContext context = lookupOrCreateContext(container,
						element.attributeValue(XA_CONTEXT, IServiceContainerContext.ROOT));
				// Each service gets a new context of its own, set before configure runs.
				IServiceContainerService service = context.createServiceContainerService();
				((IContextSupport) service).setContext(ServiceTools.createNewServiceContainerContext());
				((IElementConfigurable) service).configure(element);
				if (service instanceof ServiceContainerObject) {
					((ServiceContainerObject) service).setPersistent(true);
				}
				context.registerServiceContainerService(service);
				return service;
			}
			if (XE_FACTORY.equals(element.getName())) {
				IFactory<?> factory = ElementTools.createObject(element, IFactory.class, extension.getProvider(),
						Args.create());
				Outlet.get().registerFactory(factory);
				return factory;
			}
		} catch (Exception e) {
			// Any failure, casts included, is logged and answered with null and is never thrown to
			// the caller.
			log(Log, Level.SEVERE, extension, element, "error installing", e);
			return null;
		}
		// Other element names go to the base handler.
		return super.basicInstallInsert(extension, element);
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		// Only containers and services are updated in place; contexts and factories go to the base
		// handler.
		String id = element.attributeValue("id", null);
		Object object = null;
		if (XE_CONTAINER.equals(element.getName())) {
			object = ServiceContainerRegistry.get().lookupServiceContainer(id);
		} else if (XE_SERVICE.equals(element.getName())) {
			IServiceContainerContainer container = lookupContainer(extension, element);
			IServiceContainerContext context = container == null ? null : lookupContextOfService(container, id);
			if (context != null) {
				object = context.lookupServiceContainerService(id);
			}
		} else {
			return super.basicInstallUpdate(extension, element);
		}
		if (object == null) {
			log(Log, Level.WARN, extension, element, "no " + element.getName() + " '" + id + "'", null);
			return null;
		}
		// A failed cast or configuration is logged and answered with null, and the object stays
		// registered.
		try {
			((IElementConfigurable) object).configure(element);
		} catch (Exception e) {
			log(Log, Level.SEVERE, extension, element, "error updating", e);
			return null;
		}
		return object;
	}

	/**
	 * The launcher installs the extensions when the container of the program starts.
	 */
	@Override
	public boolean isDeferred() {
		return true;
	}

	protected IServiceContainerContainer lookupContainer(IExtension extension, IElement element) {
		String id = element.attributeValue(XA_CONTAINER, null);
		IServiceContainerContainer container = ServiceContainerRegistry.get().lookupServiceContainer(id);
		if (container == null) {
			log(Log, Level.WARN, extension, element, "no container '" + id + "'", null);
		}
		return container;
	}

	/**
	 * The context of <code>container</code> that holds the service <code>id</code>, or null.
	 */
	protected IServiceContainerContext lookupContextOfService(IServiceContainerContainer container, String id) {
		for (IServiceContainerContext context : container.getServiceContainerContexts()) {
			if (context.lookupServiceContainerService(id) != null) {
				return context;
			}
		}
		return null;
	}

	/**
	 * The context <code>id</code> of <code>container</code>; the root context is created and
	 * registered if it is missing.
	 */
	protected IServiceContainerContext lookupOrCreateContext(IServiceContainerContainer container, String id) {
		IServiceContainerContext context = container.lookupServiceContainerContext(id);
		// Only the root context is created on demand; any other missing context gives null.
		if (context == null && IServiceContainerContext.ROOT.equals(id)) {
			context = container.createServiceContainerContext();
			((ServiceContainerObject) context).setId(id);
			// The id is set before registering, so the container knows the context under ROOT.
			container.registerServiceContainerContext(context);
		}
		return context;
	}

}
