/*
 * Client-side provider for one remote device service reached through an HttpRemoteObject. It is
 * created by RemoteDeviceProvider, which supplies the session and expire settings. updateDevices
 * clears the local devices and notices, then calls the remote "listDevices" operation, wraps each
 * returned entry as a RemoteDeviceStub through createDevice and registers it; any failure becomes
 * a notice instead. It also declares a signer descriptor and an authenticator descriptor.
 */
package de.obvara.security.device.remote.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCTools;
import de.obvara.tools.ipc.StandardIPCStubFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;
import de.obvara.tools.state.AtomicState;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.PostConstruct;

/**
 * A {@link IDeviceProvider} based on remote device access infrastructure
 * (client side)
 * 
 */
public class RemoteDeviceProviderStub extends
		CommonDeviceProvider<RemoteDeviceStub, RemoteDeviceProviderStub.RemoteDeviceStubParams> {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared sequence for provider ids; the first stub is "httpremote0", the next "httpremote1".
	 */
	private static int Counter = 0;

	/**
	 * Endpoint for every remote call and connection check made by this provider.
	 */
	private final HttpRemoteObject httpRemote;

	private final RemoteDeviceProvider parent;

	private String label;

	private String description;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected RemoteDeviceProviderStub(RemoteDeviceProvider parent,
			HttpRemoteObject object) {
		super("httpremote" + (Counter++));
		this.parent = parent;
		this.httpRemote = object;
	}

	@Override
	protected RemoteDeviceStub basicCreateDevice(RemoteDeviceStubParams params) {
		// Each device is built from a reference to this provider only.
		return new RemoteDeviceStub(this);
	}

	public void checkConnection() throws IOException {
		// An IOException here makes the parent's checkStub drop this stub from the active set.
		getHttpRemote().checkConnection();
	}

	protected RemoteCall createCall(String name) {
		RemoteCall call = getHttpRemote().createCall(name);
		// Session parameters are added only when the parent has a session; session "abc" adds
		// _session.id=abc and _session.lazy=true.
		if (!StringTools.isEmpty(getSession())) {
			call.addParameter("_session.id", getSession());
			call.addParameter("_session.lazy", "true");
		}
		return call;
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> result) {
		// Adds a signer descriptor with CommonSignerPolicy and an authenticator descriptor with
		// NoPolicy after the inherited ones.
		super.declareSecurityApplicationDescriptors(result);
		{
			CommonSecurityApplicationDescriptor desc = new CommonSecurityApplicationDescriptor();
			desc.setProvider(this);
			desc.setPolicy(new CommonSignerPolicy());
			desc.setType(ISigner.class);
			result.add(desc);
		}
		{
			CommonSecurityApplicationDescriptor desc = new CommonSecurityApplicationDescriptor();
			desc.setProvider(this);
			desc.setPolicy(new NoPolicy());
			desc.setType(IAuthenticator.class);
			result.add(desc);

		}
	}

	public String getDescription() {
		// Falls back to the label, which itself falls back to host:port, for example "h:8080".
		if (description == null) {
			return getLabel();
		}
		return description;
	}

	public String getExpireType() {
		return parent.getExpireType();
	}

	public String getExpireValue() {
		return parent.getExpireValue();
	}

	public HttpRemoteObject getHttpRemote() {
		return httpRemote;
	}

	public String getLabel() {
		if (label == null) {
			return getHttpRemote().getHost() + ":"
					+ getHttpRemote().getPort();
		}
		return label;
	}

	public RemoteDeviceProvider getParent() {
		return parent;
	}

	protected String getSession() {
		return getParent().getSession();
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * Expects the remote result to be a map from decimal index strings to IPC payloads. It sizes
	 * the array from the map and puts each entry at the parsed index, so {"0": a, "1": b} gives
	 * [a, b]. A result that is not a map is reported as RemoteCallUnmarshallingException.
	 */
	protected IDevice[] remoteListDevices() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall call = createCall("listDevices");
			Object devices = call.execute();
			if (devices instanceof Map) {
				IDevice[] result = new IDevice[((Map) devices).size()];
				for (Iterator it = ((Map) devices).entrySet().iterator(); it
						.hasNext();) {
					Entry entry = (Entry) it.next();
					IDevice device = (IDevice) IPCTools.createObject(
							entry.getValue(),
							new StandardIPCStubFactory<RemoteDeviceStub>(
									RemoteDeviceStub.class) {
								@Override
								public RemoteDeviceStub createObject(IPCHandle handle)
										throws ObjectCreationException {
									// Device objects are made through createDevice rather than by
									// direct construction.
									return (RemoteDeviceStub) createDevice(
											new RemoteDeviceStubParams());
								}
							});

					result[Integer.parseInt((String) entry.getKey())] = device;
				}
				return result;
			}
			throw new ObjectCreationException("invalid data type");
		} catch (ObjectCreationException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		// Clearing before the fetch means a failed fetch leaves no devices, only the failure
		// notice.
		basicClearDevices();
		basicClearNotices();
		try {
			IDevice[] devices = remoteListDevices();
			for (IDevice element : devices) {
				basicRegisterDevice((RemoteDeviceStub) element);
			}
		} catch (Exception e) {
			IMessage message = Msg.getMessage(
					"RemoteDeviceProviderStub.updateDevices.error", new Object[]{});
			String id = NoticeTools.getActivityCode(AtomicState.FAILED.getId(),
					"devices");
			// The caught exception is attached as the notice's argument.
			basicAddNotice(new Notice(30, true, id, message.getString(),
					new Object[]{e}));
		}
	}

	/**
	 * An inner class, so each params object is bound to the provider instance that creates it.
	 */
	protected class RemoteDeviceStubParams extends DeviceParams {

		protected RemoteDeviceStubParams() {
			super(RemoteDeviceProviderStub.this);
		}
	}
}
