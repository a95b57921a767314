package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Makes a factory known under another id (for instance a former name).
 * 
 * @param <T>
 *            The type of the objects created
 */
public class AliasFactory<T> implements IFactory<T> {

	private final String id;

	private final IFactory<T> target;

	public AliasFactory(IFactory<T> target, String id) {
		super();
		this.target = target;
		this.id = id;
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		return target.createInstance(args);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Class<? extends T> getResultType() {
		return target.getResultType();
	}

	/**
	 * The factory this alias stands for.
	 */
	public IFactory<T> getTarget() {
		return target;
	}

	@Override
	public String toString() {
		return id + " -> " + target.getId();
	}

}
