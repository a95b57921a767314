package de.obvara.cloudsuite.control.portal;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;

import java.util.concurrent.Future;

/**
 * A control that signs a challenge with the principal the user selects.
 */
public interface IAuthenticationControl<R> extends IDeviceControl<R> {

	/**
	 * the challenge to authenticate with.
	 */
	public static final String ARG_CHALLENGE = "challenge";

	/**
	 * The {@link Future} of the authentication step.
	 * 
	 * @param principal
	 * @return The future instance
	 */
	public Future<IActivity> onSelection(IPrincipal principal);

}
