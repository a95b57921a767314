package de.obvara.tools.functor;

/**
 * An object that provides a result when its work is done.
 * 
 * @param <R>
 *            The type of the result
 */
public interface IResultProvider<R> {

	/**
	 * May fail with FunctorException when the work yields no result.
	 */
	public R getResult() throws FunctorException;

}
