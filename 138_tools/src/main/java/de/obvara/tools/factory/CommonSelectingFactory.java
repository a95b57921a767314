package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory that forwards each call to a factory selected for the arguments.
 * 
 * @param <T>
 *            The type of the objects created
 */
public abstract class CommonSelectingFactory<T> extends CommonFactory<T> {

	protected CommonSelectingFactory() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		IFactory<?> target;
		try {
			target = selectTargetFactory(args);
		} catch (ObjectCreationException e) {
			throw e;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
		if (target == null) {
			throw new ObjectCreationException("factory '" + getId() + "' found no target factory");
		}
		return (T) target.createInstance(args);
	}

	/**
	 * The factory to create the object for <code>args</code>, <code>null</code> if there is none.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract IFactory selectTargetFactory(IArgs args) throws Exception;

}
