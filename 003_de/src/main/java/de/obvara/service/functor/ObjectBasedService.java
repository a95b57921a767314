/*
 * Wraps an implementor object, made by an IFactory, as an IService and forwards each call to it.
 * configure or setImplementorPrototype sets the factory, createImplementor builds an object, and
 * wrapImplementor picks an adapter by interface. getImplementor then chooses by scope: the
 * instance stored at init, the one kept in the caller's session, or a fresh one. invoke attaches
 * the expression evaluator to the thread, adds call details to the args and runs the before,
 * invoke, after and finally hooks, which subclasses override to add work around each call.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.service.common.Service2FunctorAdapter;
import de.obvara.service.common.Service2InvocationAdapter;
import de.obvara.service.common.Service2PojoAdapter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ThreadContextAwareResolver;
import de.obvara.tools.factory.GenericFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.SimpleSingletonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.session.ISession;

/**
 * A wrapper service delegating the calls to a delegate service object.
 * 
 * The delegate is found by using an {@link IFactory} of some sort.
 * 
 * The delegate instances can have different scopes.
 * 
 */
public class ObjectBasedService extends CommonService {

	/**
	 * To have a single delegate instance as long as the service wrapper is
	 * valid.
	 * <p>
	 * Applications are responsible to prevent synchronization conflicts if
	 * using this scope and possibly access the delegate directly and
	 * multithreaded.
	 */
	public static final String SCOPE_APPLICATION = "application";

	/**
	 * Have a single delegate instance per application level session for the
	 * lifetime of such a session.
	 */
	public static final String SCOPE_SESSION = "session";

	/**
	 * Have a single new delegate instance for the lifetime of a single invoke
	 * call.
	 */
	public static final String SCOPE_REQUEST = "request";

	/**
	 * Any value other than application or session, including request, makes getImplementor create
	 * a fresh implementor on each call.
	 */
	private String scope = SCOPE_APPLICATION;

	/**
	 * Session attribute key under which a session-scoped implementor is kept.
	 */
	private final Attribute attrImplementor = new Attribute("implementor");

	/**
	 * Set only when application scoped, by basicInit, and cleared by basicDestroy.
	 */
	private IService applicationImplementor;

	private IFactory<Object> implementorFactory;

	private Object implementorPrototype;

	/**
	 * Defaults to true, so serialize writes the implementor definition along with the scope.
	 */
	private boolean serializeImplementor = true;

	public ObjectBasedService() {
	}

	public ObjectBasedService(IFactory factory) {
		super(factory);
	}

	public ObjectBasedService(IFactory factory, Object implementorPrototype) {
		super(factory);
		setImplementorPrototype(implementorPrototype);
	}

	public ObjectBasedService(Object implementorPrototype) {
		setImplementorPrototype(implementorPrototype);
	}

	@Override
	protected final void basicDestroy() throws ServiceException {
		super.basicDestroy();
		// For application scope this is the instance stored by basicInit.
		IService implementor = getImplementor(null);
		try {
			if (implementor != null) {
				implementor.destroy();
			}
		} finally {
			// Inside finally, so the stored instance is dropped even when its destroy throws.
			if (isApplicationScoped()) {
				setApplicationImplementor(null);
			}
		}
	}

	@Override
	protected final void basicInit(IServiceConfig config)
			throws ServiceException {
		super.basicInit(config);
		// Created without a request, so no session lookup happens here.
		IService service = createImplementor(null);
		try {
			if (service != null) {
				service.init(config);
			}
		} finally {
			// Stored in finally, so an implementor whose init threw is still kept for later calls.
			if (isApplicationScoped()) {
				setApplicationImplementor(service);
			}
		}
	}

	protected void basicInvoke(IService service, IServiceRequest request,
			IServiceResponse response) throws ServiceException {
		// Default hook body; subclasses may replace how the implementor is called.
		service.invoke(request, response);
	}

	protected void basicInvokeAfter(IService service, IServiceRequest request,
			IServiceResponse response) throws ServiceException {
		// empty
	}

	protected void basicInvokeBefore(IService service, IServiceRequest request,
			IServiceResponse response) throws ServiceException {
		// empty
	}

	protected void basicInvokeFinally(IService service, IServiceRequest request,
			IServiceResponse response) {
		// empty
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing scope attribute keeps the current scope, which is application by default.
		setScope(element.attributeValue("scope", getScope()));
		IElement implementorElement = element.element("implementor"); //$NON-NLS-1$
		if (implementorElement != null) {
			// The implementor child element becomes the template of a GenericFactory. This
			// replaces any factory or prototype set earlier.
			GenericFactory implementorFactory = new GenericFactory();
			implementorFactory.setResultClass(Object.class);
			implementorFactory.setTemplate(implementorElement);
			setImplementorFactory(implementorFactory);
		}
	}

	// unscoped creation
	protected IService createImplementor(IServiceRequest request)
			throws ServiceException {
		try {
			// No factory means no implementor, and invoke then returns without doing anything.
			if (getImplementorFactory() == null) {
				return null;
			}
			// ObjectCreationException from the factory is rethrown wrapped in a ServiceException.
			return wrapImplementor(getImplementorFactory().createInstance(Args.create()));
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	protected IService getApplicationImplementor() {
		return applicationImplementor;
	}

	protected IService getImplementor(IServiceRequest request)
			throws ServiceException {
		if (isApplicationScoped()) {
			return getApplicationImplementor();
		} else if (isSessionScoped() && request != null) {
			ISession session = request.getSession();
			if (session == null) {
				throw new ServiceException("Session support required.");
			}
			IService implementor = (IService) session
					.getAttribute(attrImplementor);
			// The first call in a session creates the implementor and caches it in the session;
			// later calls in that session reuse it.
			if (implementor == null) {
				implementor = createImplementor(request);
				session.setAttribute(attrImplementor, implementor);
			}
			return implementor;
		} else {
			return createImplementor(request);
		}
	}

	public IFactory<Object> getImplementorFactory() {
		return implementorFactory;
	}

	public Object getImplementorPrototype() {
		// Lazily computed from one unscoped creation and unwrapped to the raw object; if creation
		// fails the result stays null and the next call tries again.
		if (implementorPrototype == null) {
			try {
				implementorPrototype = unwrapImplementor(createImplementor(null));
			} catch (ServiceException e) {
				// ignore
			}
		}
		return implementorPrototype;
	}

	public String getScope() {
		return scope;
	}

	@Override
	public final void invoke(IServiceRequest request, IServiceResponse response)
			throws ServiceException {
		IService implementor = getImplementor(request);
		// With no factory configured the call is a silent no-op and the response is left
		// untouched.
		if (implementor == null) {
			return;
		}
		// make this service's expression evaluator available to the thread
		// for the duration of the call
		IStringEvaluator oldExpressionEvaluator = getExpressionEvaluator();
		ThreadContextAwareResolver.attach(oldExpressionEvaluator);
		IArgs args = request.getArgs();
		prepareArgsInvoke(args);
		// Reserved keys give the implementor the request name and the request and response objects
		// through the args taken from the request.
		args.put("_name", request.getName()); //$NON-NLS-1$
		args.put("_request", request); //$NON-NLS-1$
		args.put("_response", response); //$NON-NLS-1$
		try {
			// basicInvokeAfter runs only if basicInvoke returned normally; basicInvokeFinally and
			// the detach run in every case.
			basicInvokeBefore(implementor, request, response);
			basicInvoke(implementor, request, response);
			basicInvokeAfter(implementor, request, response);
		} finally {
			basicInvokeFinally(implementor, request, response);
			ThreadContextAwareResolver.detach(oldExpressionEvaluator);
		}
	}

	public boolean isApplicationScoped() {
		// The constant comes first, so a null scope yields false instead of throwing.
		return SCOPE_APPLICATION.equals(scope);
	}

	public boolean isRequestScoped() {
		return SCOPE_REQUEST.equals(scope);
	}

	public boolean isSerializeImplementor() {
		return serializeImplementor;
	}

	public boolean isSessionScoped() {
		return SCOPE_SESSION.equals(scope);
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("scope", getScope());
		if (isSerializeImplementor()) {
			// A prototype-backed factory serializes the object itself, while a GenericFactory
			// copies its template back under a new implementor element, mirroring configure. Other
			// factory kinds write nothing.
			if (getImplementorFactory() instanceof SimpleSingletonFactory) {
				// we have a prototype
				ElementTools.serialize(((SimpleSingletonFactory<?>) getImplementorFactory())
						.getObject(), element, "implementor"); //$NON-NLS-1$
			} else if (getImplementorFactory() instanceof GenericFactory) {
				IElement template = ((GenericFactory) getImplementorFactory())
						.getTemplate();
				ElementTools.copy(element.newElement("implementor"), template); //$NON-NLS-1$
			}
		}
	}

	protected void setApplicationImplementor(IService applicationImplementor) {
		this.applicationImplementor = applicationImplementor;
	}

	public void setImplementorFactory(IFactory<Object> implementorFactory) {
		this.implementorFactory = implementorFactory;
		// Clears the cached prototype so getImplementorPrototype recomputes it from the new
		// factory.
		this.implementorPrototype = null;
	}

	public void setImplementorPrototype(Object implementorPrototype) {
		this.implementorPrototype = implementorPrototype;
		// Null removes the factory, which turns invoke into a no-op; otherwise the object is
		// wrapped in a SimpleSingletonFactory.
		if (implementorPrototype == null) {
			setImplementorFactory(null);
		} else {
			setImplementorFactory(new SimpleSingletonFactory(Object.class, implementorPrototype));
		}
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setSerializeImplementor(boolean serializeImplementor) {
		this.serializeImplementor = serializeImplementor;
	}

	protected Object unwrapImplementor(IService service) {
		// Reverses wrapImplementor: an adapter yields the object it wraps, and a plain IService,
		// including null, is returned unchanged.
		if (service instanceof Service2PojoAdapter) {
			return ((Service2PojoAdapter) service).getImplementor();
		} else if (service instanceof Service2FunctorAdapter) {
			return ((Service2FunctorAdapter) service).getImplementor();
		} else if (service instanceof Service2InvocationAdapter) {
			return ((Service2InvocationAdapter) service).getImplementor();
		}
		return service;
	}

	protected IService wrapImplementor(Object implementor) {
		// Order matters. An object implementing both IInvocationSupport and IFunctor gets the
		// invocation adapter, and one that is both IFunctor and IService gets the functor adapter.
		// Anything else, including null, goes to Service2PojoAdapter.
		if (implementor instanceof IInvocationSupport) {
			return new Service2InvocationAdapter(this,
					(IInvocationSupport) implementor);
		} else if (implementor instanceof IFunctor) {
			return new Service2FunctorAdapter(this, (IFunctor) implementor);
		} else if (implementor instanceof IService) {
			return (IService) implementor;
		}
		return new Service2PojoAdapter(this, implementor);
	}

}
