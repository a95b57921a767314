/*
 * Represents one remote PKCS7 signing endpoint reached through an HttpRemoteObject and created by
 * RemotePkcs7DeviceProvider. The only application it builds is a RemotePkcs7SignerStub, which gets
 * a license account that is resolved each time it is used. Loading the class sets a default sign
 * license rate. Each device gets a numbered name and a host:port label, and it always reports
 * itself as available.
 */
package de.obvara.security.device.remotepkcs7.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.remotepkcs7.app.RemotePkcs7SignerStub;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

@FactoredBy(factory = RemotePkcs7DeviceProvider.class)
public class RemotePkcs7Device extends CommonDevice<RemotePkcs7DeviceProvider> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.remotepkcs7";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Shared by all instances and bumped once per construction, so the first device is named
	 * "device0" and the next "device1".
	 */
	private static int Counter = 0;

	static {
		// Runs once at class load and sets the default sign account for this product to 10 per
		// minute.
		final ILicenseAccount licenseAccount = LicenseEnvironment.get()
				.getLicenseAccountDefault(LIC_PRODUCT,
						"de.obvara.security.app.sign.account");
		licenseAccount.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	private final HttpRemoteObject httpRemote;

	private int containerSize = 16 * 1024;

	protected RemotePkcs7Device(RemotePkcs7DeviceProvider provider,
			HttpRemoteObject httpRemote) {
		super(provider, "device" + Counter++);
		this.httpRemote = httpRemote;
	}

	@Override
	protected ISecurityApplication basicCreateApplication(Class type, IArgs args)
			throws ObjectCreationException {
		// Compared with ==, so only a request for exactly ISigner is served; any other type yields
		// null.
		if (type == ISigner.class) {
			final RemotePkcs7SignerStub signer = new RemotePkcs7SignerStub(
					this);
			signer.setLicenseAccount(createLicenseAccountSign());
			return signer;
		}
		return null;
	}

	public void checkConnection() throws IOException {
		httpRemote.checkConnection();
	}

	protected RemoteCall createCall(String method) {
		return getHttpRemote().createCall(method);
	}

	@Override
	protected String createLabel() {
		return getHttpRemote().getHost() + ":" + getHttpRemote().getPort();
	}

	/**
	 * The license account for signature.
	 * 
	 * @return the license account for signature.
	 */
	protected ILicenseAccount createLicenseAccountSign() {
		// The base account is looked up again on every getBaseAccount call. The product-specific
		// account is used first, then the common device account, then the CommonDevice default.
		// The first one that isDefined wins.
		return new DelegatingLicenseAccount() {
			@Override
			protected ILicenseAccount getBaseAccount() {
				{
					ILicenseAccount licenseAccount = LicenseEnvironment
							.get()
							.getLicenseAccount(
									RemotePkcs7Device.LIC_PRODUCT,
									"de.obvara.security.app.sign.account");
					if (licenseAccount.isDefined()) {
						return licenseAccount;
					}
				}
				{
					ILicenseAccount licenseAccount = LicenseEnvironment
							.get()
							.getLicenseAccount(
									"de.obvara.security.device.common",
									"de.obvara.security.app.sign.account");
					if (licenseAccount.isDefined()) {
						return licenseAccount;
					}
				}
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	public int getContainerSize() {
		return containerSize;
	}

	@Override
	protected EnumDeviceState getCurrentState() {
		// Fixed answer with no remote check; checkConnection is the separate way to probe the
		// endpoint.
		return EnumDeviceState.AVAILABLE;
	}

	@Override
	public RemotePkcs7DeviceProvider getDeviceProvider() {
		return super.getDeviceProvider();
	}

	/**
	 * Both expiry values come from the provider, not the device.
	 */
	public String getExpireType() {
		return getDeviceProvider().getExpireType();
	}

	public String getExpireValue() {
		return getDeviceProvider().getExpireValue();
	}

	public HttpRemoteObject getHttpRemote() {
		return httpRemote;
	}

	public void setContainerSize(int containerSize) {
		this.containerSize = containerSize;
	}

}
