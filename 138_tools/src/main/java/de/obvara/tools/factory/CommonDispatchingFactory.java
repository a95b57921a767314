package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that creates its objects by double dispatch: the method named
 * {@link #getMethodName()} is invoked (see {@link ObjectModelTools#invoke(Object, String, IArgs)})
 * on the target taken from the arguments.
 * 
 * @param <T>
 *            The type of the objects created
 */
public abstract class CommonDispatchingFactory<T> extends CommonFactory<T> {

	protected CommonDispatchingFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		Object target;
		try {
			target = getDoubleDispatchTarget(args);
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		if (target == null) {
			throw new ObjectCreationException("factory '" + getId() + "' has no dispatch target");
		}
		try {
			return (T) ObjectModelTools.invoke(target, getMethodName(), args);
		} catch (MethodException e) {
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof ObjectCreationException) {
				throw (ObjectCreationException) cause;
			}
			throw new ObjectCreationException(cause.getMessage(), cause);
		}
	}

	/**
	 * The object the method is invoked on.
	 */
	protected abstract Object getDoubleDispatchTarget(IArgs args) throws Exception;

	/**
	 * The name of the method invoked on the target.
	 */
	protected abstract String getMethodName();

}
