package de.obvara.tools.functor;

/**
 * The standard {@link IFunctorCall}.
 */
public class FunctorCall implements IFunctorCall {

	/**
	 * A call on <code>receiver</code> with positional arguments <code>args</code>.
	 */
	public static FunctorCall create(Object receiver, Object[] args) {
		// The args are positional only, in array order.
		return new FunctorCall(receiver, Args.createIndexed(args));
	}

	/**
	 * A call on <code>receiver</code> without arguments.
	 */
	public static FunctorCall noargs(Object receiver) {
		return new FunctorCall(receiver, Args.create());
	}

	private final IArgs args;

	private final Object receiver;

	public FunctorCall(Object receiver, IArgs args) {
		super();
		// The receiver may be null; FunctorTools performs calls without one.
		this.receiver = receiver;
		// Never null: missing args become empty, so functors can read them without a null check.
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public Object getReceiver() {
		return receiver;
	}

	@Override
	public String toString() {
		return "call on " + receiver + " with " + args;
	}

}
