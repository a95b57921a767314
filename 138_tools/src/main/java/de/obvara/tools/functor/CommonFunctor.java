package de.obvara.tools.functor;

/**
 * Base for functors.
 * 
 * @param <R>
 *            The type of the result
 */
public abstract class CommonFunctor<R> implements IFunctor<R> {

	protected CommonFunctor() {
		super();
	}

	/**
	 * Shows the class name, so subclasses without their own toString can still be told apart.
	 */
	@Override
	public String toString() {
		return getClass().getName();
	}

}
