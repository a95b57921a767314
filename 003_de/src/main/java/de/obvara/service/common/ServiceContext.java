package de.obvara.service.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.yalf.api.ILogger;

/**
 * The service and request being handled by the current thread, as bound by the decorated
 * services around init, invoke and destroy.
 */
public class ServiceContext {

	/**
	 * Request attribute holding the functors to perform when the request is done.
	 */
	public static final String ATTR_FINALLY = "_finally"; //$NON-NLS-1$

	private static class Binding {
		private final IService service;
		private final IServiceRequest request;

		Binding(IService service, IServiceRequest request) {
			this.service = service;
			this.request = request;
		}
	}

	/**
	 * Each thread has a stack, so nested invocations get the outer binding back on detach.
	 */
	private static final ThreadLocal<Deque<Binding>> Bindings = ThreadLocal.withInitial(ArrayDeque::new);

	/**
	 * The logger is separate from the bindings: detach leaves it, and only setLogger(null) removes
	 * it.
	 */
	private static final ThreadLocal<ILogger> Logger = new ThreadLocal<>();

	/**
	 * Bind service and request to the current thread until the matching {@link #detach()}.
	 * Bindings nest.
	 */
	public static void attach(IService service, IServiceRequest request) {
		Bindings.get().push(new Binding(service, request));
	}

	/**
	 * Release the binding made by the last {@link #attach(IService, IServiceRequest)}.
	 */
	public static void detach() {
		Deque<Binding> bindings = Bindings.get();
		// A detach with nothing bound is ignored.
		if (!bindings.isEmpty()) {
			bindings.pop();
		}
		if (bindings.isEmpty()) {
			// Dropping the empty stack frees the thread-local value on pooled threads; the next
			// get creates a new empty one.
			Bindings.remove();
		}
	}

	/**
	 * The functors to be performed when the request is finished. The list is kept in the
	 * request, so functors added by a service are seen by the finalizer.
	 */
	public static List<IFunctor> getFinally(IServiceRequest request) {
		if (request == null) {
			// Without a request the list is kept nowhere, so functors added to it are lost.
			return new ArrayList<>();
		}
		// The "_finally" attribute must hold only a list of functors.
		List<IFunctor> functors = (List<IFunctor>) request.getAttribute(ATTR_FINALLY);
		if (functors == null) {
			// The list is stored on first use, so later calls for the same request return the same
			// list.
			functors = new ArrayList<>();
			request.setAttribute(ATTR_FINALLY, functors);
		}
		return functors;
	}

	/**
	 * @return The logger published for the current invocation, or null.
	 */
	public static ILogger getLogger() {
		return Logger.get();
	}

	/**
	 * @return The request bound to the current thread, or null.
	 */
	public static IServiceRequest getRequest() {
		// peek gives the innermost binding, or null when none is bound.
		Binding binding = Bindings.get().peek();
		return binding == null ? null : binding.request;
	}

	/**
	 * @return The service bound to the current thread, or null.
	 */
	public static IService getService() {
		Binding binding = Bindings.get().peek();
		return binding == null ? null : binding.service;
	}

	/**
	 * Publish a logger for the current invocation; null removes it.
	 */
	public static void setLogger(ILogger logger) {
		if (logger == null) {
			Logger.remove();
		} else {
			Logger.set(logger);
		}
	}

	private ServiceContext() {
	}

}
