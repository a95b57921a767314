package de.obvara.tools.remote;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

import java.util.Iterator;

/**
 * A reference to an object on a remote side; methods are called with
 * {@link RemoteCall}s made by {@link #createCall(String)}.
 */
public abstract class RemoteObject {

	private final RemoteContext context;

	protected RemoteObject(RemoteContext context) {
		super();
		this.context = context;
	}

	/**
	 * A new call of the remote method <code>name</code>.
	 */
	public abstract RemoteCall createCall(String name);

	public RemoteContext getContext() {
		return context;
	}

	/**
	 * Call the remote method <code>name</code> with <code>args</code>;
	 * unnamed arguments are passed by their position.
	 */
	public Object invoke(String name, IArgs args) throws MethodException {
		RemoteCall call = createCall(name);
		// Every binding counts, named ones too, so an unnamed argument gets its overall position.
		// In (a=1, 2) the 2 becomes parameter "1".
		int index = 0;
		try {
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				if (binding.getName() != null) {
					call.addParameter(binding.getName(), binding.getValue());
				} else {
					call.addParameter(String.valueOf(index), binding.getValue());
				}
				index++;
			}
			// Both remote failures and communication failures are reported as
			// MethodExecutionException for name.
			return call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new MethodExecutionException(name, e);
		} catch (RemoteCallProtocolException e) {
			throw new MethodExecutionException(name, e);
		}
	}
}
