/*
 * Base for one named remote call: it collects parameters into an argument set, then runs the
 * subclass's basicExecute between its context's executeBefore and executeFinally hooks. The
 * context is taken from the remote object once, at construction, so the call keeps using that
 * context. Parameters can be added by position, by a path name, or merged deeply from another
 * argument set, and getParameter reads them back by the same names.
 */
package de.obvara.remote.core;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

public abstract class AbstractRemoteCall implements IRemoteCall {

	private final IArgs args = Args.create();

	private final IRemoteContext context;

	private final String name;

	private final AbstractRemoteObject remote;

	public AbstractRemoteCall(AbstractRemoteObject remote, String name) {
		super();
		this.remote = remote;
		this.context = remote.getContext();
		this.name = name;
	}

	public void addParameter(Object value) {
		args.add(value);
	}

	@Override
	public void addParameter(String name, Object value) {
		// The name is written through ArgTools.putPath, so AbstractRemoteContext can add
		// "_session.id" here and then test for it with getParameter("_session").
		ArgTools.putPath(args, name, value);
	}

	@Override
	public void addParameters(IArgs args) {
		ArgTools.putAllDeep(this.args, args);
	}

	protected abstract Object basicExecute()
			throws RemoteCallInvocationTargetException, RemoteCallProtocolException;

	@Override
	public Object execute() throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		// executeBefore runs outside the try, so if it throws, executeFinally is not called. Once
		// it succeeds, the finally undoes what it set up even when basicExecute throws; in
		// AbstractRemoteContext that is the detach and the lock release.
		getContext().executeBefore(this);
		try {
			return basicExecute();
		} finally {
			getContext().executeFinally(this);
		}
	}

	protected IArgs getArgs() {
		return args;
	}

	/**
	 * The context this remote call belongs to
	 *
	 * @return The {@link IRemoteContext}
	 */
	public IRemoteContext getContext() {
		return context;
	}

	protected Object getLogLabel() {
		return getRemote().getLogLabel();
	}

	public String getName() {
		return name;
	}

	@Override
	public Object getParameter(String name) {
		return ArgTools.getObject(args, name, null);
	}

	@Override
	public IArgs getParameters() {
		return args;
	}

	/**
	 * @return The remote object this call belongs to
	 */
	public AbstractRemoteObject getRemote() {
		return remote;
	}

}
