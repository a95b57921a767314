/*
 * Base for applications hosted on a remote device: authentication, batch mode, restrictions and
 * password handling are no-ops or fixed values, and remote work goes through createCall, which
 * builds a call on the device with the application itself attached.
 */
package de.obvara.security.device.remotepkcs7.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.remote.RemoteCall;

public abstract class RemotePkcs7SecurityApplicationStub extends
		CommonSecurityApplication {

	public RemotePkcs7SecurityApplicationStub(RemotePkcs7Device device) {
		super(device);
	}

	@Override
	public void authenticate() throws SecurityApplicationException {
	}

	protected RemoteCall createCall(String methodName) {
		// The application travels as the "_receiver" parameter, so every call made through
		// subclasses carries the object it belongs to.
		RemoteCall call = getDevice().createCall(methodName);
		call.addParameter("_receiver", this);
		return call;
	}

	@Override
	public void deauthenticate() {
	}

	@Override
	public String getAuthenticationPrompt() {
		return "";
	}

	@Override
	public RemotePkcs7Device getDevice() {
		// Narrowing cast that holds because the constructor accepts only a RemotePkcs7Device.
		return (RemotePkcs7Device) super.getDevice();
	}

	protected RemotePkcs7DeviceProvider getDeviceProvider() {
		return getDevice().getDeviceProvider();
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		// No password provider, zero restriction and use counts, and setters that ignore their
		// input mean callers cannot configure authentication through this stub.
		return null;
	}

	@Override
	public int getRestrictionCount() {
		return 0;
	}

	@Override
	public int getRestrictionTime() {
		return 0;
	}

	@Override
	public int getUseCount() {
		return 0;
	}

	@Override
	public boolean isBatchMode() {
		return false;
	}

	@Override
	public boolean isDisposed() {
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
	}

	@Override
	public void setAuthenticationPrompt(String text) {
	}

	@Override
	public void setBatchMode(boolean yesno) {
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
	}

	@Override
	public void setRestrictionCount(int count) {
	}

	@Override
	public void setRestrictionTime(int seconds) {
	}
}
