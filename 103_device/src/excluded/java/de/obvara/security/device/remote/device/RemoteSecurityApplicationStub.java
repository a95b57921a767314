/*
 * Base for client-side proxies of security applications running on a remote device. Each operation
 * is sent as a named RemoteCall through the owning device's provider, tagged with this stub as
 * receiver. Protected remote* methods execute the call and convert the reply. The public methods
 * choose how failures surface: authenticate maps them to the application's exception types, most
 * others rethrow them as RemoteCallRuntimeException, and the status, deauthenticate and dispose
 * paths fall back to fixed values or ignore them. Password provider and restriction limits cannot
 * be set from here.
 */
package de.obvara.security.device.remote.device;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.remote.RemoteCallRuntimeException;

/**
 * An abstract class to create stub objects to represent remote security
 * applications
 */
public abstract class RemoteSecurityApplicationStub extends
		CommonSecurityApplication {

	/**
	 * 
	 * @param device
	 */
	public RemoteSecurityApplicationStub(RemoteDeviceStub device) {
		super(device);
	}

	public void authenticate() throws SecurityApplicationException {
		try {
			remoteAuthenticate();
		} catch (RemoteCallProtocolException e) {
			// A connection failure is reported with a fixed message rather than the transport's
			// own.
			throw new SecurityApplicationException(
					"Gerätefehler, Verbindung fehlgeschlagen", e);
		} catch (RemoteCallInvocationTargetException e) {
			// The invocation exception's code is compared with fully qualified class names to
			// rebuild the matching local exception. For example, a code equal to
			// AuthenticationCanceled's name yields AuthenticationCanceled with a KnownReason
			// carrying the remote message; unknown codes become a plain
			// SecurityApplicationException.
			if (AuthenticationFailed.class.getName().equals(e.getCode())) {
				throw new AuthenticationFailed(e.getLocalizedMessage(),
						new KnownReason(e.getLocalizedMessage(), e));
			}
			if (AuthenticationCanceled.class.getName().equals(e.getCode())) {
				throw new AuthenticationCanceled(e.getLocalizedMessage(),
						new KnownReason(e.getLocalizedMessage(), e));
			}
			if (AuthenticationTimeout.class.getName().equals(e.getCode())) {
				throw new AuthenticationTimeout(e.getLocalizedMessage(),
						new KnownReason(e.getLocalizedMessage(), e));
			}
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * If a client has disposed an instance, release the remote instance.
	 */
	@Override
	protected void basicDispose() {
		// Local disposal runs first and remote release failures are ignored, so the stub is
		// disposed locally even when the remote side is unreachable.
		super.basicDispose();
		try {
			remoteDispose();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Create a remote call
	 * 
	 * @param cmd
	 *            A command for the remote object.
	 * @return A remote call instance.
	 */
	protected RemoteCall createCall(String cmd) {
		RemoteCall call = getDeviceProvider().createCall(cmd);
		// Each command carries this stub under _receiver, alongside any parameters the caller adds
		// afterwards.
		call.addParameter("_receiver", this);
		return call;
	}

	public void deauthenticate() {
		try {
			// Failures are ignored, so deauthenticating never throws an exception.
			remoteDeauthenticate();
		} catch (Exception e) {
			// ignore
		}
	}

	public String getAuthenticationPrompt() {
		try {
			return remoteGetAuthenticationPrompt();
		} catch (Exception e) {
			// Unlike the status queries, a prompt failure is rethrown rather than replaced by a
			// fallback.
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public RemoteDeviceStub getDevice() {
		return (RemoteDeviceStub) super.getDevice();
	}

	protected RemoteDeviceProviderStub getDeviceProvider() {
		return getDevice().getDeviceProvider();
	}

	public IPasswordProvider getPasswordProvider() {
		// No password provider is kept locally; setPasswordProvider ignores its argument, so this
		// is null.
		return null;
	}

	public int getRestrictionCount() {
		try {
			Object result = createCall("getRestrictionCount").execute();
			// The reply is converted to Integer by the registry and unboxed. Any failure,
			// including one during unboxing, is rethrown as RemoteCallRuntimeException with the
			// plain, not localized, message.
			return (Integer) ConverterRegistry.get().convert(result, Integer.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	public int getRestrictionTime() {
		try {
			Object result = createCall("getRestrictionTime").execute();
			return (Integer) ConverterRegistry.get().convert(result, Integer.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	public int getUseCount() {
		try {
			Object result = createCall("getUseCount").execute();
			return (Integer) ConverterRegistry.get().convert(result, Integer.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Status queries fall back instead of throwing: batch mode and validity read as false, while
	 * disposal reads as true, so an unreachable remote application counts as disposed and invalid.
	 */
	public boolean isBatchMode() {
		try {
			return remoteIsBatchMode();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isDisposed() {
		try {
			return remoteIsDisposed();
		} catch (Exception e) {
			return true;
		}
	}

	public boolean isValid() {
		try {
			return remoteIsValid();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteAuthenticate()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			createCall("authenticate").execute();
		} catch (RemoteCallInvocationTargetException |RemoteCallProtocolException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteDeauthenticate()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		// Despite the declared checked exceptions, every failure here, checked or not, leaves as
		// RemoteCallRuntimeException.
		try {
			createCall("deauthenticate").execute();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteDispose() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			createCall("dispose").execute();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @return The authentication prompt string
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected String remoteGetAuthenticationPrompt()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object result = createCall("getAuthenticationPrompt").execute();
			// Converted through the registry, so any reply the registry can turn into a String is
			// accepted.
			return (String) ConverterRegistry.get().convert(result, String.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @return The batch mode flag
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected boolean remoteIsBatchMode()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object result = createCall("isBatchMode").execute();
			return (Boolean) ConverterRegistry.get().convert(result, Boolean.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @return true if the remote object has been disposed
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected boolean remoteIsDisposed()
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object result = createCall("isDisposed").execute();
			return (Boolean) ConverterRegistry.get().convert(result, Boolean.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @return true if the remote object is valid
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected boolean remoteIsValid() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			Object result = createCall("isValid").execute();
			return (Boolean) ConverterRegistry.get().convert(result, Boolean.class);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param pin
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteSetAuthenticationPin(Secret pin)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("setAuthenticationPin");
			// The secret is sent as its characters under value; a null pin fails here and is
			// wrapped like any remote failure.
			cmd.addParameter("value", pin.getChars());
			cmd.execute();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param prompt
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteSetAuthenticationPrompt(String prompt)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("setAuthenticationPrompt");
			cmd.addParameter("value", prompt);
			cmd.execute();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param batchMode
	 * @throws RemoteCallInvocationTargetException
	 * @throws RemoteCallProtocolException
	 */
	protected void remoteSetBatchMode(boolean batchMode)
			throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException {
		try {
			RemoteCall cmd = createCall("setBatchMode");
			// The flag is only sent to the remote side and nothing is cached, so isBatchMode
			// always asks the remote again.
			cmd.addParameter("value", batchMode);
			cmd.execute();
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getMessage(), e);
		}
	}

	public void setAuthenticationPin(Secret pin) {
		try {
			// A failure reaches the caller as RemoteCallRuntimeException wrapping the one from
			// remoteSetAuthenticationPin, using its localized message.
			remoteSetAuthenticationPin(pin);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public void setAuthenticationPrompt(String prompt) {
		try {
			remoteSetAuthenticationPrompt(prompt);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	public void setBatchMode(boolean batchMode) {
		try {
			remoteSetBatchMode(batchMode);
		} catch (Exception e) {
			throw new RemoteCallRuntimeException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The provider is dropped: nothing is stored or sent.
	 */
	public void setPasswordProvider(IPasswordProvider provider) {
		// ignored
	}

	/**
	 * Restriction limits cannot be set through this stub; the getters read the remote values,
	 * which these calls leave unchanged.
	 */
	public void setRestrictionCount(int count) {
		// ignored
	}

	public void setRestrictionTime(int time) {
		// ignored
	}

}
