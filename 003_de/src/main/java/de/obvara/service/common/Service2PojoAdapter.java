package de.obvara.service.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

/**
 * Lets a plain object serve as the implementor of a service: each invocation calls the public
 * method named like the request (or marked with that {@link InvocableMethod} name). Parameters
 * are taken from the request args by their {@link InvocableArgument} name; a single
 * {@link IArgs} parameter receives all args.
 */
public class Service2PojoAdapter implements IService {

	private final IService owner;

	private final Object implementor;

	public Service2PojoAdapter(IService owner, Object implementor) {
		super();
		this.owner = owner;
		this.implementor = implementor;
	}

	protected Object[] createParameters(Method method, IArgs args) throws ServiceException {
		Parameter[] parameters = method.getParameters();
		Object[] values = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			InvocableArgument declaration = parameters[i].getAnnotation(InvocableArgument.class);
			Object value;
			if (declaration == null) {
				// An unannotated parameter is accepted only if it can take IArgs, and it then
				// receives all args.
				if (!IArgs.class.isAssignableFrom(parameters[i].getType())) {
					throw new ServiceException("parameter " + i + " of '" + method.getName() + "' not declared");
				}
				value = args;
			} else if (".".equals(declaration.name())) {
				// The name "." also passes all args, so an annotated parameter can run its
				// converter over the whole args.
				value = args;
			} else {
				value = args.get(declaration.name());
			}
			// Void.class means no converter. A new converter is made through its no-arg
			// constructor for each argument on each call; any failure is reported with the
			// argument name.
			if (declaration != null && declaration.converter() != Void.class) {
				try {
					IConverter converter = (IConverter) declaration.converter().getDeclaredConstructor().newInstance();
					value = converter.convert(value);
				} catch (Exception e) {
					throw new ServiceException("can't convert argument '" + declaration.name() + "'", e);
				}
			}
			values[i] = value;
		}
		return values;
	}

	public void destroy() throws ServiceException {
		if (implementor instanceof IDisposable) {
			((IDisposable) implementor).dispose();
		}
	}

	protected Method findMethod(String name) throws ServiceException {
		Method found = null;
		for (Method method : implementor.getClass().getMethods()) {
			// Object's methods are excluded, so requests cannot reach toString, wait and the like.
			if (!Modifier.isPublic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
				continue;
			}
			InvocableMethod invocable = method.getAnnotation(InvocableMethod.class);
			// An empty annotation name keeps the Java name.
			String methodName = invocable == null || invocable.name().isEmpty() ? method.getName() : invocable.name();
			// Overloads are not told apart by their parameters. Among unmarked methods the first
			// one found wins, and among marked ones the last one found, in the unspecified order
			// of getMethods.
			if (methodName.equals(name)) {
				// a marked method wins over an unmarked one of the same name
				if (found == null || invocable != null) {
					found = method;
				}
			}
		}
		if (found == null) {
			throw new ServiceException("no method '" + name + "' in " + implementor.getClass().getName());
		}
		return found;
	}

	public Object getAttribute(Object key) {
		return owner.getAttribute(key);
	}

	public Object getImplementor() {
		return implementor;
	}

	public IServiceConfig getServiceConfig() {
		return owner.getServiceConfig();
	}

	public void init(IServiceConfig config) throws ServiceException {
		// the implementor is ready when created
	}

	public void invoke(IServiceRequest serviceRequest, IServiceResponse serviceResponse) throws ServiceException {
		// Lookup and parameter errors are thrown before the try, as they are.
		Method method = findMethod(serviceRequest.getName());
		Object[] parameters = createParameters(method, serviceRequest.getArgs());
		try {
			serviceResponse.setValue(method.invoke(implementor, parameters));
		} catch (InvocationTargetException e) {
			// This cause is what the invoked method itself threw.
			Throwable cause = e.getCause();
			if (cause instanceof ServiceException) {
				throw (ServiceException) cause;
			}
			throw new ServiceException(cause);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			// An IllegalArgumentException here means a converted value does not fit the parameter
			// type.
			throw new ServiceException(e);
		}
	}

	public Object removeAttribute(Object key) {
		return owner.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return owner.setAttribute(key, value);
	}

}
