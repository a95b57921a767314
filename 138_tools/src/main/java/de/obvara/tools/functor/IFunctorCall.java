package de.obvara.tools.functor;

/**
 * The call of an {@link IFunctor}: the receiver (the object the call is made on, may be
 * <code>null</code>) and the arguments.
 */
public interface IFunctorCall {

	/**
	 * The arguments passed with this call, apart from the receiver.
	 */
	public IArgs getArgs();

	public Object getReceiver();

}
