/*
 * Sends a newJob request through the inherited HTTP remote object and returns the remote result as
 * a String. The session check runs first. Each argument binding then becomes one named call
 * parameter. Both remote failure types are rethrown as RemoteProcessorException, keeping their
 * code and localized message.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.http;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorApplication;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;

public class HttpRemoteProcessorApplicationStub extends
		HttpRemoteProcessorStub implements IRemoteProcessorApplication {
	public static final String METHOD_NEWJOB = "newJob";

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String newJob(IArgs args) throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(METHOD_NEWJOB);
			// The raw double cast lets whatever IterableTools.in returns be walked as bindings
			// with no compile-time type check. An args with no bindings sends the call with no
			// parameters.
			for (IArgs.IBinding binding : (Iterable<IArgs.IBinding>) (Iterable) IterableTools
					.in(args.bindings())) {
				call.addParameter(binding.getName(), binding.getValue());
			}
			return (String) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

}
