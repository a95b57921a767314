/*
 * Holds the URL of a service reached within the same process and turns method invocations into
 * LocalRemoteCall objects. invoke copies each argument binding onto a new call as a parameter,
 * then executes it; the call uses the URL host to find the container and the path to build the
 * method address.
 */
package de.obvara.tools.remote.local;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteContext;
import de.obvara.tools.remote.RemoteObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * A LocalRemoteObject represents a remote reference to a service (remote)
 * object.
 * 
 */
public class LocalRemoteObject extends RemoteObject {

	private final URL url;

	public LocalRemoteObject(RemoteContext context, String url) throws MalformedURLException {
		this(context, new URL(url));
	}

	public LocalRemoteObject(RemoteContext context, URL url) {
		super(context);
		this.url = url;
	}

	@Override
	public RemoteCall createCall(String name) {
		return new LocalRemoteCall(this, name);
	}

	/**
	 * @return The URL this remote object is connected to.
	 */
	public URL getUrl() {
		return url;
	}

	@Override
	public Object invoke(String name, IArgs args) throws MethodException {
		// The cast holds because createCall in this class creates a LocalRemoteCall.
		LocalRemoteCall remoteCall = (LocalRemoteCall) createCall(name);
		int index = 0;
		try {
			for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				if (binding.getName() != null) {
					remoteCall.addParameter(binding.getName(), binding.getValue());
				} else {
					// index counts every binding, named ones included, so for bindings (a=1,
					// unnamed 2) the unnamed value gets key "1", not "0".
					remoteCall.addParameter(index + "", binding.getValue());
				}
				index++;
			}
			return remoteCall.execute();
		} catch (RemoteCallInvocationTargetException e) {
			// Both call failure types are wrapped with the method name, so callers deal with only
			// MethodException.
			throw new MethodExecutionException(name, e);
		} catch (RemoteCallProtocolException e) {
			throw new MethodExecutionException(name, e);
		}
	}
}
