package de.obvara.security.device.remote.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.ipc.IPCHandle;
import de.obvara.tools.ipc.IPCTools;
import de.obvara.tools.ipc.StandardIPCStubFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallRuntimeException;
import de.obvara.tools.remote.RemoteCallUnmarshallingException;

import java.security.cert.CertificateException;

/**
 * A {@link IPrincipal} implementation for a remote principal.
 * <p>
 * A stub remote principal is a IPC wrapper for {@link X509Principal}s that does
 * not depend on specific implementations but only on the
 * {@link IX509PublicKeyCertificate} interface. It is created in the context of
 * a {@link ISecurityDevice}, that proxies remote calls.
 */
public class RemotePrincipalStub extends CommonX509Principal {

	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared, unsynchronized counter giving each principal stub an id like "handle0", "handle1".
	 */
	private static int Index;

	/**
	 * Create a remote principal in the context of a {@link ISecurityDevice}.
	 * 
	 * @param device
	 *            The security device that created the remote proxy.
	 */
	public RemotePrincipalStub(IDevice device) {
		super(device, "handle" + Index++);
	}

	/**
	 * Create a {@link RemoteCall} based on remote command name.
	 * 
	 * @param name
	 *            The name of the remote proxy call to execute.
	 * @return A {@link RemoteCall} for the cmnd.
	 */
	protected RemoteCall createCall(String name) {
		// The principal names itself as "_receiver" so the remote side dispatches to the matching
		// principal.
		RemoteCall call = getDeviceProvider().createCall(name);
		call.addParameter("_receiver", this);
		return call;
	}

	/**
	 * Checked remote failures are wrapped as unchecked exceptions so this method fits the base
	 * class signature.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		try {
			return remoteGetEncodedCertificate();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A remote principal.
	 * 
	 * @return A principal.
	 */
	@Override
	protected RemotePrincipalStub createIssuer() {
		try {
			return remoteGetIssuer();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A remote principal.
	 * 
	 * @return A principal.
	 */
	@SuppressWarnings("unused")
	protected RemotePrincipalStub createPrincipal() {
		return new RemotePrincipalStub(getDevice());
	}

	/**
	 * 
	 * @return device this principle belongs to
	 */
	@Override
	public RemoteDeviceStub getDevice() {
		return (RemoteDeviceStub) super.getDevice();
	}

	/**
	 * 
	 * @return Device provider used by this principal
	 */
	public RemoteDeviceProviderStub getDeviceProvider() {
		return getDevice().getDeviceProvider();
	}

	/**
	 * Gets the property value for property.
	 * 
	 * @param property
	 *            to get value from
	 * @return property value
	 */
	public Object getValue(String property) throws FieldException {
		try {
			return remoteGetValue(property);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Only {@link IPrincipal}s that belong to the encapsulated key return
	 * <code>true</code>.
	 * 
	 * @return <code>true</code> if the principal has an associated key in the
	 *         device.
	 */
	public boolean isKeyOwner() {
		try {
			return remoteIsKeyOwner();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Gets the encoded certificate of the remote object and creates a
	 * certificate from it.
	 * 
	 * @return Certificate created from the remote encoding
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected IX509PublicKeyCertificate remoteGetEncodedCertificate()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object obj = createCall("getEncodedCertificate").execute();
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) CertificateTools
					.createCertificate(obj);
			return cert;
		} catch (CertificateException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * @return The issuer of a certificate in a remote certificate chain
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected RemotePrincipalStub remoteGetIssuer()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object result = createCall("getIssuer").execute();
			// The issuer reply is turned into a new principal stub on the same device when it is a
			// handle.
			Object rc = IPCTools
					.createObject(
							result,
							new StandardIPCStubFactory<RemotePrincipalStub>(
									RemotePrincipalStub.class) {
								@Override
								public RemotePrincipalStub createObject(
										IPCHandle handle) {
									return createPrincipal();
								}
							});
			return (RemotePrincipalStub) rc;
		} catch (ObjectCreationException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * Gets a property value for principal.
	 * 
	 * @param property
	 *            The property of the principal to be queried
	 * @return property value
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected Object remoteGetValue(String property)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("getPrincipalProperty");
			cmd.addParameter("property", property);
			Object rc = cmd.execute();
			// Only the "certificate" property is converted from its encoded form to a certificate
			// object; all other properties are returned as received.
			if ("certificate".equals(property)) {
				rc = CertificateTools.createCertificate(rc);
			}
			return rc;
		} catch (CertificateException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

	/**
	 * 
	 * @return A flag telling the caller if the cert is bound to a local key
	 *         instance
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected boolean remoteIsKeyOwner()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object rc = createCall("isKeyOwner").execute();
			// The reply is converted rather than cast because it may arrive in a form other than
			// Boolean.
			return (Boolean) ConverterRegistry.get().convert(rc, Boolean.class);
		} catch (ConversionException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

}
