package de.obvara.tools.functor;

/**
 * A plain function object on positional arguments.
 * 
 * @param <R>
 *            The type of the result
 */
@FunctionalInterface
public interface IBaseFunctor<R> {

	/**
	 * Positional arguments only, unlike IFunctor, which gets a call with a receiver and args.
	 */
	public R perform(Object... args) throws FunctorException;

}
