package de.obvara.tools.functor;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

/**
 * An {@link IMethodHandler} that performs a functor on the receiver.
 */
public class FunctorMethodHandler implements IMethodHandler {

	public static FunctorMethodHandler create(IFunctor<?> functor) {
		return new FunctorMethodHandler(functor);
	}

	private final IFunctor<?> functor;

	public FunctorMethodHandler(IFunctor<?> functor) {
		super();
		this.functor = functor;
	}

	public IFunctor<?> getFunctor() {
		return functor;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		try {
			// The handler's receiver becomes the call's receiver; the args are passed as they are.
			return functor.perform(new FunctorCall(receiver, args));
		} catch (FunctorException e) {
			// The functor's string form becomes the message, and the functor failure is kept as
			// the cause.
			throw new MethodExecutionException(String.valueOf(functor), e);
		}
	}

}
