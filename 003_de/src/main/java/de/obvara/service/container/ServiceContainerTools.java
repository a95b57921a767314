/*
 * Copies service containers, contexts and services by serializing the source into a fresh element
 * and building a new object from it. The copy then recurses into the children, so a container copy
 * copies each context and each context copy copies each service. A new container id is made unique
 * against the active registry, and a lookup finds the first decorator of a given class on a host.
 * Any exception during copying turns the result into null.
 */
package de.obvara.service.container;

import de.obvara.service.api.IDecorator;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluatorAccess;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * A collection of utility methods.
 * 
 */
public class ServiceContainerTools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static IServiceContainerContainer copyServiceContainer(final IServiceContainerContainer src,
			final Object context) {
		try {
			// structurally copy the container configuration
			final IElement element = ElementFactory.get().createElement("container");
			final IDocument document = ElementFactory.get().createDocument();
			// prepare expression evaluation
			((IStringEvaluatorAccess) document).setStringEvaluator(ExpressionEvaluator.get());
			document.setRootElement(element);
			((IElementSerializable) src).serialize(element);
			// The source id is removed so the created object does not take it. A fresh id is
			// assigned below.
			element.setAttributeValue("id", null);

			final CommonServiceContainer copy = ElementTools.createObject(element,
					CommonServiceContainer.class, context, Args.create());
			copy.setPersistent(false);
			// The message pattern receives the source id, and createServiceContainerId appends a
			// counter if the resulting name is already taken.
			copy.setId(createServiceContainerId(Msg.getString("ServiceContainerTools.copyPattern", src.getId())));
			final IServiceContainerContext[] contexts = src.getServiceContainerContexts();
			for (final IServiceContainerContext currentContext : contexts) {
				// A context that fails to copy comes back as null, and the following cast and call
				// then throw. That makes the whole container copy return null instead of a partial
				// one.
				final IServiceContainerContext copyContext = copyServiceContainerContext(copy, currentContext, context);
				((ServiceContainerContext) copyContext).setPersistent(true);
				copy.registerServiceContainerContext(copyContext);
			}
			return copy;
		} catch (final Exception e) {
			return null;
		}
	}

	public static IServiceContainerContext copyServiceContainerContext(final IServiceContainerContainer container,
			final IServiceContainerContext src, final Object context) {
		try {
			// structurally copy the context configuration
			final IElement element = ElementFactory.get().createElement("context");
			final IDocument document = ElementFactory.get().createDocument();
			// prepare expression evaluation
			((IStringEvaluatorAccess) document).setStringEvaluator(ExpressionEvaluator.get());
			document.setRootElement(element);
			((IElementSerializable) src).serialize(element);
			// The empty context comes from the target container and is then configured from the
			// serialized element, so it belongs to the new container rather than the source's.
			final ServiceContainerContext copy = (ServiceContainerContext) container.createServiceContainerContext();
			copy.configure(element);

			final IServiceContainerService[] services = src.getServiceContainerServices();
			for (final IServiceContainerService current : services) {
				final ServiceContainerService copyService = (ServiceContainerService) copyServiceContainerService(copy,
						current, context);
				copyService.setPersistent(true);
				copy.registerServiceContainerService(copyService);
			}

			return copy;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Copy source to a newly created service under serviceContext.
	 * 
	 * @param serviceContext
	 * @param source
	 * @param targetProvider
	 * @return the copy, or null if copying failed
	 */
	public static IServiceContainerService copyServiceContainerService(final IServiceContainerContext serviceContext,
			final IServiceContainerService source, final Object targetProvider) {
		try {
			// structurally copy the service configuration
			final IElement element = ElementFactory.get().createElement("service");
			final IDocument document = ElementFactory.get().createDocument();
			// prepare expression evaluation
			((IStringEvaluatorAccess) document).setStringEvaluator(ExpressionEvaluator.get());
			document.setRootElement(element);
			((IElementSerializable) source).serialize(element);
			// The new service is created by the target context and marked non-persistent while it
			// is configured. Only after that does it receive targetProvider as its context.
			// Callers such as copyServiceContainerContext mark it persistent afterwards.
			final ServiceContainerService service = (ServiceContainerService) serviceContext.createServiceContainerService();
			service.setPersistent(false);
			service.configure(element);
			service.setContext(targetProvider);

			return service;
		} catch (final Exception e) {
			return null;
		}
	}

	public static String createServiceContainerId(String id) {
		// A null or empty id falls back to the default label from the message bundle.
		if (StringTools.isEmpty(id)) {
			id = Msg.getString("ServiceContainerTools.newServiceContainer.label");
		}
		String result = id;
		int n = 2;
		// Counting starts at 2. For example, if Copy and Copy 2 are both used, the result is Copy
		// 3, and an unused id is returned unchanged.
		while (isServiceContainerIdUsed(result)) {
			result = id + " " + n++;
		}
		return result;
	}

	/**
	 * The first decorator of host that is an instance of decoratorClass.
	 * 
	 * @param <T>
	 * @param host
	 * @param decoratorClass
	 * @return the decorator or null
	 */
	public static <T extends IDecorator> T getDecorator(final IServiceContainerDecoratorHost host, Class<T> decoratorClass) {
		final IServiceContainerDecorator<?> decoratorObject = getServiceContainerDecorator(host, decoratorClass);
		// The unchecked cast holds because getServiceContainerDecorator only returns entries whose
		// decorator passed decoratorClass.isInstance.
		return decoratorObject == null ? null : (T) decoratorObject.getDecorator();
	}
	
	/**
	 * The first service container decorator of host whose decorator is an
	 * instance of decoratorClass.
	 * 
	 * @param host
	 * @param decoratorClass
	 * @return the service container decorator or null
	 */
	public static <T extends IDecorator> IServiceContainerDecorator<T> getServiceContainerDecorator(IServiceContainerDecoratorHost host, Class<T> decoratorClass) {
		// Hosts are searched in their decorator order and the first match wins. A null decorator
		// never matches because isInstance is false for null.
		for (final IServiceContainerDecorator<?> container : host.getServiceContainerDecorators()) {
			if (decoratorClass.isInstance(container.getDecorator())) {
				return (IServiceContainerDecorator<T>) container;
			}
		}
		return null;		
	}
	
	protected static boolean isServiceContainerIdUsed(final String id) {
		final IServiceContainerContainer[] serviceContainers = ServiceContainerRegistry.get()
				.getServiceContainers();
		for (final IServiceContainerContainer current : serviceContainers) {
			// The comparison is exact and case-sensitive over every container the active registry
			// returns.
			if (current.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
