/*
 * Runs an authentication through an AuthenticationControl built from the device provider and
 * forwards principal selections to it. When the control finishes, the encoded certificate of the
 * last principal is stored under certificate and the last response under response. The license
 * feature it reports is authentication.
 */
package de.obvara.cloudsuite.bridge.control.portal;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.control.portal.AuthenticationControl;
import de.obvara.cloudsuite.control.portal.IAuthenticationControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

import java.security.cert.CertificateEncodingException;
import java.util.concurrent.Future;

/**
 * Bridglet to do an authentication.
 */
public class AuthenticationBridglet extends DeviceBridglet<AuthenticationControl>
		implements IAuthenticationControl<Void> {

	/**
	 * Result key that holds the control's last response after it finishes.
	 */
	public static final String RSLT_RESPONSE = "response";

	private static final long serialVersionUID = 1L;

	public AuthenticationBridglet() {
		super();
	}

	@Override
	protected AuthenticationControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new AuthenticationControl(this, deviceProvider);
	}

	@Override
	protected String getLicenseFeature() {
		return "authentication";
	}

	/**
	 * The superclass hook runs first, then this method stores the results. The last principal is
	 * dereferenced directly, so it must be set.
	 */
	@Override
	protected void onDeviceControlFinished(AuthenticationControl deviceControl) {
		super.onDeviceControlFinished(deviceControl);
		try {
			// A CertificateEncodingException is ignored, which leaves certificate unset while the
			// response is still written.
			setResultValue("certificate",
					deviceControl.getLastPrincipal().getEncodedCertificate());
		} catch (CertificateEncodingException e) {
		}
		// This sits outside the try, so the response is stored even when certificate encoding
		// failed.
		setResultValue(RSLT_RESPONSE, deviceControl.getLastResponse());
	}

	@Override
	@InvocableMethod
	public Future<IActivity> onSelection(@InvocableArgument(name = "principal") IPrincipal principal) {
		return getDeviceControl().onSelection(principal);
	}

}
