package de.obvara.tools.functor;

/**
 * Adds a declaration block to a functor: the declarations are applied to the arguments of each
 * call before the functor is performed.
 * 
 * @param <R>
 *            The type of the result
 */
public class DeclarationFunctor<R> implements IFunctor<R>, IDeclarationSupport {

	/**
	 * Owned by this functor; declarations added to it apply to every later call.
	 */
	private final IDeclarationBlock declarationBlock = new DeclarationBlock(this);

	private final IFunctor<R> functor;

	public DeclarationFunctor(IFunctor<R> functor) {
		super();
		this.functor = functor;
	}

	@Override
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	/**
	 * The functor performed.
	 */
	public IFunctor<R> getFunctor() {
		return functor;
	}

	@Override
	public R perform(IFunctorCall call) throws FunctorException {
		// Works on a copy, so defaults never change the caller's args. Missing args become empty.
		IArgs args = call.getArgs() == null ? Args.create() : call.getArgs().copy();
		try {
			new ArgumentDeclarator().apply(declarationBlock, args);
		} catch (DeclarationException e) {
			// A failed declaration counts as an internal problem, not a failure of the functor.
			throw new FunctorInternalException(e);
		}
		// The same receiver, with the completed args.
		return functor.perform(new FunctorCall(call.getReceiver(), args));
	}

	@Override
	public String toString() {
		return String.valueOf(functor);
	}

}
