package de.obvara.tools.functor;

/**
 * A function object that is performed with a {@link IFunctorCall} (receiver and arguments).
 * 
 * @param <R>
 *            The type of the result
 */
@FunctionalInterface
public interface IFunctor<R> {

	/**
	 * Perform this functor.
	 * 
	 * @return the result
	 */
	public R perform(IFunctorCall call) throws FunctorException;

}
