package de.obvara.tools.objectmodel;

import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.InvokeIntercept;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The object model: methods registered for classes (by name, applying to subclasses too) and the
 * invocation of methods by name.
 * <p>
 * {@link #invoke(Object, String, IArgs)} uses, in this order, a method registered for the class of
 * the target, the target's own {@link IInvocationSupport}, and a public java method of that name
 * taking the args or nothing. {@link #invokeIntercept(Object, EventDispatcher, String, IArgs)} on an
 * {@link IInvocationSupport} receiver uses only the registered methods.
 */
public class ObjectModelTools {

	/**
	 * A class of the object model, selected by a java class name.
	 */
	protected static class ModelClass implements IClass, IClassSelector {

		/**
		 * Guarded by this object's monitor; a new registration under an existing name replaces the
		 * method.
		 */
		private final Map<String, FunctorMethod> methods = new LinkedHashMap<>();

		private final String name;

		protected ModelClass(String name) {
			this.name = name;
		}

		@Override
		public boolean accept(Class<?> clazz) {
			// Compares names along superclasses and interfaces, so a selector needs no loaded
			// class.
			return ObjectModelTools.isKindOf(clazz, name);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public synchronized FunctorMethod lookupMethod(String methodName) {
			return methods.get(methodName);
		}

		protected synchronized void registerMethod(FunctorMethod method) {
			methods.put(method.getName(), method);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Guarded by synchronizing on the map itself; entries are never removed, so the same name
	 * always yields the same ModelClass.
	 */
	private static final Map<String, ModelClass> Classes = new LinkedHashMap<>();

	/**
	 * A selector for the classes named <code>className</code> and their subclasses.
	 */
	public static IClassSelector createSelector(String className) {
		// Creates the model class on first use.
		return lookupModelClass(className);
	}

	/**
	 * Invoke the method <code>methodName</code> on <code>target</code> (see class comment).
	 * 
	 * @throws MethodNotFoundException
	 *             when there is no such method
	 * @throws MethodExecutionException
	 *             when the method failed (the cause is its failure)
	 */
	public static Object invoke(Object target, String methodName, IArgs args) throws MethodException {
		if (target == null) {
			// A null target is reported as a missing method on Object.
			throw new MethodNotFoundException(Object.class, methodName);
		}
		// Null args become empty args, so functors and java methods always receive an instance.
		IArgs tmpArgs = args == null ? Args.create() : args;
		FunctorMethod method = lookupMethod(target.getClass(), methodName);
		if (method != null) {
			try {
				return method.perform(new FunctorCall(target, tmpArgs));
			} catch (Exception e) {
				throw new MethodExecutionException(target.getClass(), methodName, e);
			}
		}
		if (target instanceof IInvocationSupport) {
			// Results and exceptions of the target's own invoke pass through unchanged.
			return ((IInvocationSupport) target).invoke(methodName, tmpArgs);
		}
		Method javaMethod = null;
		boolean withArgs = false;
		// Only public methods, inherited ones included. A single parameter that accepts IArgs wins
		// at once; otherwise the last no-arg method found is used.
		for (Method candidate : target.getClass().getMethods()) {
			if (!candidate.getName().equals(methodName)) {
				continue;
			}
			if (candidate.getParameterCount() == 1 && candidate.getParameterTypes()[0].isAssignableFrom(IArgs.class)) {
				javaMethod = candidate;
				withArgs = true;
				break;
			}
			if (candidate.getParameterCount() == 0) {
				javaMethod = candidate;
			}
		}
		if (javaMethod == null) {
			throw new MethodNotFoundException(target.getClass(), methodName);
		}
		try {
			// Needed for a public method declared in a non-public class, which otherwise throws
			// IllegalAccessException.
			javaMethod.setAccessible(true);
			return withArgs ? javaMethod.invoke(target, tmpArgs) : javaMethod.invoke(target);
		} catch (InvocationTargetException e) {
			// Unwrapped so the cause is the method's own failure.
			throw new MethodExecutionException(target.getClass(), methodName, e.getCause());
		} catch (IllegalAccessException | RuntimeException e) {
			throw new MethodExecutionException(target.getClass(), methodName, e);
		}
	}

	/**
	 * Invoke a method and notify the listeners of <code>dispatcher</code>: an
	 * {@link InvokeIntercept} before (a listener that consumes it supplies the result instead of
	 * the method), an {@link InvokeAccept} after (with result or failure).
	 */
	public static Object invokeIntercept(Object receiver, EventDispatcher dispatcher, String methodName, IArgs args)
			throws MethodException {
		if (dispatcher != null) {
			InvokeIntercept intercept = new InvokeIntercept(receiver, methodName, args);
			dispatcher.triggerEvent(intercept);
			// Returns before the try, so a consumed call fires no InvokeAccept.
			if (intercept.isConsumed()) {
				return intercept.getResult();
			}
		}
		Object result = null;
		Throwable exception = null;
		try {
			// Otherwise invoke() would hand the call straight back to the receiver's invoke.
			if (receiver instanceof IInvocationSupport && lookupMethod(receiver.getClass(), methodName) == null) {
				// the receiver's own invoke comes here: only the methods registered for its class apply
				throw new MethodNotFoundException(receiver.getClass(), methodName);
			}
			result = invoke(receiver, methodName, args);
			return result;
		} catch (MethodException | RuntimeException e) {
			exception = e;
			throw e;
		} finally {
			if (dispatcher != null) {
				dispatcher.triggerEvent(new InvokeAccept(receiver, methodName, args, result, exception));
			}
		}
	}

	/**
	 * <code>true</code> if <code>clazz</code> or one of its supertypes is named
	 * <code>name</code>.
	 */
	protected static boolean isKindOf(Class<?> clazz, String name) {
		if (clazz == null) {
			return false;
		}
		if (clazz.getName().equals(name)) {
			return true;
		}
		// Superclasses are searched first, then interfaces, each recursively.
		if (isKindOf(clazz.getSuperclass(), name)) {
			return true;
		}
		for (Class<?> iface : clazz.getInterfaces()) {
			if (isKindOf(iface, name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The class of the object model for <code>selector</code>.
	 */
	public static IClass lookupClass(IClassSelector selector) {
		// An unknown selector name creates an empty model class.
		return lookupModelClass(selector.getName());
	}

	/**
	 * The method <code>name</code> registered for <code>clazz</code> or its nearest supertype.
	 */
	public static FunctorMethod lookupMethod(Class<?> clazz, String name) {
		List<ModelClass> candidates;
		// A snapshot taken under the lock lets the search run without holding it while
		// registrations continue.
		synchronized (Classes) {
			candidates = new ArrayList<>(Classes.values());
		}
		// First pass: exact names up the superclass chain, so the nearest class wins; interfaces
		// are ignored here.
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			for (ModelClass candidate : candidates) {
				if (candidate.getName().equals(current.getName())) {
					FunctorMethod method = candidate.lookupMethod(name);
					if (method != null) {
						return method;
					}
				}
			}
		}
		// Second pass: any model class that accepts the class, interfaces included, in the order
		// the classes were created.
		for (ModelClass candidate : candidates) {
			if (candidate.accept(clazz)) {
				FunctorMethod method = candidate.lookupMethod(name);
				if (method != null) {
					return method;
				}
			}
		}
		return null;
	}

	protected static ModelClass lookupModelClass(String name) {
		synchronized (Classes) {
			// The same name always yields the same instance.
			return Classes.computeIfAbsent(name, ModelClass::new);
		}
	}

	/**
	 * Register <code>method</code> for the classes selected; it replaces a method of the same
	 * name.
	 */
	public static void registerMethod(IClassSelector selector, FunctorMethod method) {
		ModelClass modelClass = lookupModelClass(selector.getName());
		// A method registered for several selectors keeps its first declaring class.
		if (method.getDeclaringClass() == null) {
			method.setDeclaringClass(modelClass);
		}
		modelClass.registerMethod(method);
	}

	private ObjectModelTools() {
	}

}
