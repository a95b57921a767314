/*
 * Client-side proxy for a security device in another process, reached through the provider stub
 * given at construction. Each query becomes a named RemoteCall built by the provider and tagged
 * with this stub as receiver. The remote* methods execute the call and turn the raw reply into
 * local types. The other methods decide whether a failure is logged, wrapped as
 * RemoteCallRuntimeException, mapped to ObjectCreationException or replaced by a fallback. Handles
 * for applications, credentials and principals become stubs through IPCTools, using factories that
 * bind each new stub to this device.
 */
package de.obvara.security.device.remote.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.remote.app.RemoteSignerStub;
import de.obvara.tools.collection.ArrayIterator;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCTools;
import de.obvara.tools.ipc.StandardIPCStubFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallRuntimeException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A stub implementation to represent a {@link ISecurityDevice} for a remote
 * instance using a {@link RemoteDeviceProviderStub}.
 */
public class RemoteDeviceStub extends CommonDevice<RemoteDeviceProviderStub> {

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared by all instances and incremented once per constructor call, so ids run device0,
	 * device1, and so on in creation order.
	 */
	private static int Counter;

	/**
	 * 
	 * @param deviceProvider
	 */
	protected RemoteDeviceStub(RemoteDeviceProviderStub deviceProvider) {
		super(deviceProvider, "device" + Counter++);
	}

	@SuppressWarnings("rawtypes")
	protected ISecurityApplication basicCreateApplication(Class clazz,
			IArgs args) throws ObjectCreationException {
		try {
			// Expiry settings come from the provider and are written into the caller's args in
			// place, only when a type is set, so expireType and expireValue are sent together or
			// not at all.
			if (getExpireType() != null) {
				args.put("expireType", getExpireType());
				args.put("expireValue", getExpireValue());
			}
			ISecurityApplication app = remoteCreateApplication(clazz, args);
			return app;
		} catch (RemoteCallProtocolException e) {
			// A connection-level failure gets a fixed message, while a failure raised by the
			// remote target keeps its own localized message; both keep the cause.
			throw new ObjectCreationException(
					"Gerätefehler, Verbindung fehlgeschlagen", e);
		} catch (RemoteCallInvocationTargetException e) {
			throw new ObjectCreationException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * @param clazz
	 * @return An applcation instance.
	 */
	protected RemoteSecurityApplicationStub createApplication(
			@SuppressWarnings("rawtypes") Class clazz) {
		// Only ISigner gets a concrete stub; any other class yields null, which the factory in
		// remoteCreateApplication returns unchanged.
		if (clazz == ISigner.class) {
			return new RemoteSignerStub(this);
		}
		return null;
	}

	protected RemoteCall createCall(String cmd) {
		RemoteCall call = getDeviceProvider().createCall(cmd);
		// Every command from this device carries the stub itself under _receiver, next to the
		// parameters the caller adds afterwards.
		call.addParameter("_receiver", this);
		return call;
	}

	@SuppressWarnings("unused")
	protected RemoteCredentialStub createCredential() {
		return new RemoteCredentialStub(this, "");
	}

	protected String createLabel() {
		try {
			// Remote label "Card" with provider label "host" gives "Card@host"; if the remote
			// query fails for any reason, the local id is used instead, as in "device2@host".
			return remoteGetLabel() + "@" + getDeviceProvider().getLabel();
		} catch (Exception e) {
			return getId() + "@" + getDeviceProvider().getLabel();
		}
	}

	@SuppressWarnings("unused")
	protected RemotePrincipalStub createPrincipal() {
		return new RemotePrincipalStub(this);
	}

	/**
	 * State queries never throw: any failure is logged at WARN and reported as UNAVAILABLE, so an
	 * unreachable remote device looks unavailable.
	 */
	protected EnumDeviceState getCurrentState() {
		try {
			return remoteGetState();
		} catch (Exception e) {
			Log.log(Level.WARN, "remote device stub exception ("
					+ e.getLocalizedMessage() + ")");
			return EnumDeviceState.UNAVAILABLE;
		}
	}

	@Override
	public RemoteDeviceProviderStub getDeviceProvider() {
		// The cast holds because the constructor only accepts a RemoteDeviceProviderStub.
		return (RemoteDeviceProviderStub) super.getDeviceProvider();
	}

	/**
	 * 
	 * @return method to expire
	 */
	public String getExpireType() {
		return getDeviceProvider().getExpireType();
	}

	/**
	 * 
	 * @return value to expire
	 */
	public String getExpireValue() {
		return getDeviceProvider().getExpireValue();
	}

	/**
	 * Unlike getCurrentState, listing failures are logged and then rethrown as
	 * RemoteCallRuntimeException rather than turned into an empty result.
	 */
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		try {
			ICredential[] credentials = remoteGetCredentials(filter);
			return new ArrayIterator(credentials);
		} catch (Exception e) {
			Log.log(Level.WARN, "remote device stub exception ("
					+ e.getLocalizedMessage() + ")");
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		try {
			IPrincipal[] principals = remoteGetPrincipals(filter);
			return new ArrayIterator(principals);
		} catch (Exception e) {
			Log.log(Level.WARN, "remote device stub exception ("
					+ e.getLocalizedMessage() + ")");
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 
	 * @param clazz
	 * @param args
	 * @return A application instance
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	@SuppressWarnings("rawtypes")
	protected ISecurityApplication remoteCreateApplication(Class clazz,
			IArgs args) throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			// The application class is sent by its fully qualified name, with args possibly
			// extended by basicCreateApplication.
			RemoteCall cmd = createCall("createApplication");
			cmd.addParameter("id", clazz.getName());
			cmd.addParameter("args", args);
			Object obj = cmd.execute();
			// The factory builds stubs by delegating to createApplication with the requested
			// class, so the stub type follows clazz rather than the reply.
			ISecurityApplication app = (ISecurityApplication) IPCTools
					.createObject(
							obj,
							new StandardIPCStubFactory<RemoteSecurityApplicationStub>(
									RemoteSecurityApplicationStub.class) {

								@Override
								public RemoteSecurityApplicationStub createObject(
										IPCHandle handle) {
									return createApplication(clazz);
								}
							});
			return app;
		} catch (ObjectCreationException e) {
			throw new RemoteCallUnmarshallingException(e);
		}

	}

	/**
	 * 
	 * @param filter
	 * @return remote stubs for credentials
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ICredential[] remoteGetCredentials(ICredentialFilter filter)
			throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("listCredentials");
			cmd.addParameter("filter", filter);
			Object results = cmd.execute();
			// A non-empty reply maps decimal index strings to handles; the array is sized by the
			// map and each stub lands at its parsed key, so {"1"=h1, "0"=h0} gives [stub(h0),
			// stub(h1)]. Keys must therefore cover 0 to size-1.
			if (results instanceof Map) {
				ICredential[] credentials = new ICredential[((Map) results)
						.size()];
				for (Map.Entry entry : (Set<Map.Entry>) ((Map) results).entrySet()) {
					credentials[Integer.parseInt((String) entry.getKey())] = (ICredential) IPCTools.createObject(
							entry.getValue(),
							new StandardIPCStubFactory<RemoteCredentialStub>(
									RemoteCredentialStub.class) {
								@Override
								public RemoteCredentialStub createObject(
										IPCHandle handle) {
									return createCredential();
								}
							});
				}
				return credentials;
			}
			// No credentials may arrive as null or an empty string; both yield an empty array
			// instead of an error.
			if ((results == null)
					|| ((results instanceof String) && StringTools
							.isEmpty((String) results))) {
				return new ICredential[0];
			}
			throw new ObjectCreationException("invalid data type");
		} catch (ObjectCreationException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * 
	 * @return The label of the remote device
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected String remoteGetLabel()
			throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		try {
			Object rc;
			rc = createCall("getLabel").execute();
			// The reply goes through the converter registry rather than a cast, so any value it
			// can turn into a String is accepted.
			return (String) ConverterRegistry.get().convert(rc, String.class);
		} catch (ConversionException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * 
	 * @param filter
	 * @return remote stubs for principals
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected IPrincipal[] remoteGetPrincipals(IPrincipalFilter filter)
			throws RemoteCallInvocationTargetException, RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("listPrincipals");
			cmd.addParameter("filter", filter);
			Object results = cmd.execute();
			// Same decoding as remoteGetCredentials: keys are array indices, and null or an empty
			// string means none.
			if (results instanceof Map) {
				IPrincipal[] principals = new IPrincipal[((Map) results).size()];
				for (Map.Entry entry : (Set<Map.Entry>) ((Map) results).entrySet()) {
					principals[Integer.parseInt((String) entry.getKey())] = (IPrincipal) IPCTools.createObject(
							entry.getValue(),
							new StandardIPCStubFactory<RemotePrincipalStub>(
									RemotePrincipalStub.class) {
								@Override
								public RemotePrincipalStub createObject(
										IPCHandle handle) {
									return createPrincipal();
								}
							});
				}
				return principals;
			}
			if ((results == null)
					|| ((results instanceof String) && StringTools
							.isEmpty((String) results))) {
				return new IPrincipal[0];
			}
			throw new ObjectCreationException("invalid data type");
		} catch (ObjectCreationException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * 
	 * @return The current state of the remote device
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected EnumDeviceState remoteGetState()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		Object result;
		result = createCall("getState").execute();
		if (result instanceof EnumDeviceState) {
			return (EnumDeviceState) result;
		}
		if (result instanceof String) {
			// The name is looked up in the enum's META table; a null result means the text matched
			// no state and is reported with that text.
			EnumDeviceState state = (EnumDeviceState) (Object) EnumDeviceState.META
					.getItemOrDefault((String) result);
			if (state == null) {
				throw new RemoteCallUnmarshallingException(
						"device state expected (" + result + " found)");
			}
			return state;
		}
		// Any other reply type fails with its class in the message.
		throw new RemoteCallUnmarshallingException("invalid data type "
				+ result.getClass());
	}

}
