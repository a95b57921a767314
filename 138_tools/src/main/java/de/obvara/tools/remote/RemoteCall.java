package de.obvara.tools.remote;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * One call of a method of a {@link RemoteObject}: collects the parameters
 * and executes the call with the protocol of the subclass.
 */
public abstract class RemoteCall {

	/**
	 * Filled through addParameter and read by subclasses through getArgs when they execute.
	 */
	private final IArgs args = Args.create();

	private final RemoteContext context;

	private final String name;

	private final RemoteObject remote;

	protected RemoteCall(RemoteObject remote, String name) {
		super();
		this.remote = remote;
		// The context is fixed at construction, so remote must not be null. A context later
		// replaced on the remote is not seen.
		this.context = remote.getContext();
		this.name = name;
	}

	/**
	 * Add a parameter; a dotted name is a path ("_session.id" is the entry
	 * "id" of the parameter "_session").
	 */
	public void addParameter(String parameterName, Object value) {
		ArgTools.putPath(args, parameterName, value);
	}

	/**
	 * Execute the call.
	 * 
	 * @return the result (unmarshalled)
	 * @throws RemoteCallInvocationTargetException
	 *             if the remote method failed
	 * @throws RemoteCallProtocolException
	 *             if the communication failed
	 */
	public abstract Object execute()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException;

	/**
	 * The parameters of the call.
	 */
	public IArgs getArgs() {
		return args;
	}

	public RemoteContext getContext() {
		return context;
	}

	/**
	 * The name of the remote method.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The parameter <code>parameterName</code> (a path, see
	 * {@link #addParameter}).
	 */
	public Object getParameter(String parameterName) {
		// A path that was never added is looked up the same way as in addParameter, e.g.
		// "_session.id".
		return ArgTools.getPath(args, parameterName);
	}

	public RemoteObject getRemote() {
		return remote;
	}
}
