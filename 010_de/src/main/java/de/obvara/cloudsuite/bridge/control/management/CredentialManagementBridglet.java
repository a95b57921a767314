package de.obvara.cloudsuite.bridge.control.management;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.control.management.CredentialManagementControl;
import de.obvara.cloudsuite.control.management.ICredentialManagementControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

/**
 * Bridge for the {@link CredentialManagementControl}.
 * <p>
 * A credential management task is executed by calling
 * {@link #changeCredential(ICredential)}, {@link #initializeCredential(ICredential)} or
 * {@link #resetCredential(ICredential)}.
 */
public class CredentialManagementBridglet extends DeviceBridglet<CredentialManagementControl>
		implements ICredentialManagementControl<Void> {

	private static final long serialVersionUID = 1L;

	public CredentialManagementBridglet() {
		super();
	}

	/**
	 * Each bridglet creates its own control bound to itself and the given device provider; the
	 * control does the actual work.
	 */
	@Override
	protected CredentialManagementControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new CredentialManagementControl(this, deviceProvider);
	}

	/**
	 * Change the credential.
	 */
	@Override
	@InvocableMethod
	public void changeCredential(@InvocableArgument(name = "credential") ICredential credential) {
		// The credential is passed unchanged to the control, which performs the change.
		getDeviceControl().changeCredential(credential);
	}

	@Override
	public ICredentialFilter getCredentialFilter() {
		// The filter comes from the control, so it can differ per control instance.
		return getDeviceControl().getCredentialFilter();
	}

	@Override
	protected String getLicenseFeature() {
		// License feature key checked for this bridglet; it must match the feature name used for
		// licensing.
		return "credentialmanagement";
	}

	/**
	 * Initialize the credential.
	 * 
	 * @param credential
	 *            A concrete credential for the initialization
	 */
	@Override
	@InvocableMethod
	public void initializeCredential(@InvocableArgument(name = "credential") ICredential credential) {
		getDeviceControl().initializeCredential(credential);
	}

	/**
	 * Reset the credential.
	 * 
	 * @param credential
	 *            The credential to reset
	 */
	@Override
	@InvocableMethod
	public void resetCredential(@InvocableArgument(name = "credential") ICredential credential) {
		getDeviceControl().resetCredential(credential);
	}

}
