/*
 * Implements a credential that lives on a remote device: every query is sent as a named remote
 * call through the device provider of the owning RemoteDeviceStub, with this stub attached as the
 * receiver. Each public getter delegates to a private remoteXxx method, which converts the raw
 * reply through ConverterRegistry and reports conversion failures as
 * RemoteCallUnmarshallingException. The public getter then rethrows any failure as unchecked
 * RemoteCallRuntimeException. Nothing is cached, so each call reaches the remote side again.
 */
package de.obvara.security.device.remote.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonCredential;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCTools;
import de.obvara.tools.ipc.StandardIPCStubFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallRuntimeException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;

/**
 * The client side stub object for an {@link ICredential} binding.
 */
public class RemoteCredentialStub extends CommonCredential {

	protected RemoteCredentialStub(IDevice device, String name) {
		super(device, name);
	}

	protected RemoteCall createCall(String method) {
		// The call comes from the provider of the device this credential belongs to, so the device
		// must be a RemoteDeviceStub.
		RemoteCall call = getDeviceProvider().createCall(method);
		// The stub itself travels as "_receiver" so that the remote side can tell which credential
		// the call is for.
		call.addParameter("_receiver", this);
		return call;
	}

	protected RemoteCredentialStub createCredential() {
		// Creates a stub for a related credential on the same device with an empty name; its real
		// name is read remotely through getName.
		return new RemoteCredentialStub(getDevice(), "");
	}

	@Override
	public RemoteDeviceStub getDevice() {
		// The cast succeeds only when the stub was built with a RemoteDeviceStub; any other device
		// makes this method and every remote call throw ClassCastException.
		return (RemoteDeviceStub) super.getDevice();
	}

	public RemoteDeviceProviderStub getDeviceProvider() {
		return getDevice().getDeviceProvider();
	}

	public String getLabel() {
		try {
			// Fetched remotely on every call; the other getters below work the same way.
			return remoteGetLabel();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public String getName() {
		// The name is read from the remote side, not taken from the name passed to the
		// constructor.
		try {
			return remoteGetName();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public ICredential getResettingCredential() {
		try {
			return remoteGetResettingCredential();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public int getRetries() {
		try {
			return remoteGetRetries();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isActive() {
		try {
			return remoteIsActive();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isChangeable() {
		try {
			return remoteIsChangeable();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isInitializable() {
		try {
			return remoteIsInitializable();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isResettable() {
		try {
			return remoteIsResettable();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public boolean isVerifiable() {
		try {
			return remoteIsVerifiable();
		} catch (Exception ex) {
			throw new RemoteCallRuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	private String remoteGetLabel()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getLabel").execute();
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private String remoteGetName() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getName").execute();
			return (String) ConverterRegistry.get().convert(value, String.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private ICredential remoteGetResettingCredential()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object handle = createCall("getResettingCredential").execute();
			// The reply is a handle that IPCTools turns into an object through the factory below;
			// an ObjectCreationException becomes an unmarshalling error.
			return (ICredential) IPCTools.createObject(handle,
					new StandardIPCStubFactory<RemoteCredentialStub>(
							RemoteCredentialStub.class) {
						@Override
						public RemoteCredentialStub createObject(IPCHandle handle) {
							// The handle argument is not used here; the new stub comes from the
							// outer credential's createCredential, so it shares that credential's
							// device.
							return RemoteCredentialStub.this.createCredential();
						}
					});
		} catch (ObjectCreationException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private int remoteGetRetries() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("getRetries").execute();
			// Unboxed after conversion, so a null conversion result throws NullPointerException,
			// which getRetries wraps as RemoteCallRuntimeException.
			return (Integer) ConverterRegistry.get().convert(value,
					Integer.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private boolean remoteIsActive() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isActive").execute();
			// Unboxed the same way; the other boolean queries below follow this pattern.
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private boolean remoteIsChangeable()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isChangeable").execute();
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private boolean remoteIsInitializable()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isInitializable").execute();
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private boolean remoteIsResettable()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isResettable").execute();
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

	private boolean remoteIsVerifiable()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object value = createCall("isVerifiable").execute();
			return (Boolean) ConverterRegistry.get().convert(value,
					Boolean.class);
		} catch (ConversionException ex) {
			throw new RemoteCallUnmarshallingException(ex);
		} finally {
		}
	}

}
