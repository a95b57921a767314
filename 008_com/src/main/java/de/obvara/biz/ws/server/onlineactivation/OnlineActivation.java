package de.obvara.biz.ws.server.onlineactivation;

import de.obvara.web.service.common.Args;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * A service interface for activating a product online on a server using a
 * license key.
 * 
 */
@WebService
public interface OnlineActivation {

	/**
	 * The service constant indicating success.
	 */
	public static final int RC_OK = 0;

	/**
	 * base offset for system errors
	 */
	public static final int BASE_SYSTEM_ERROR = 0;

	/**
	 * service is not able to deliver result
	 */
	public static final int RC_UNDEFINED = BASE_SYSTEM_ERROR + 1;

	/**
	 * Failure inside the service itself. It is in the system error range starting at
	 * BASE_SYSTEM_ERROR, so the value is 2.
	 */
	public static final int RC_INTERNAL_ERROR = BASE_SYSTEM_ERROR + 2;

	/**
	 * base offset for service errors
	 */
	public static final int BASE_SERVICE_ERROR = 0x1000000;

	/**
	 * The key was rejected. Service errors are offset by 0x1000000, so this is 0x1000001 and
	 * cannot collide with system codes.
	 */
	public static final int RC_KEY_INVALID = BASE_SERVICE_ERROR + 1;

	public static final int RC_REACTIVATION_DENIED = BASE_SERVICE_ERROR + 2;

	/**
	 * base offset for service notices
	 */
	public static final int BASE_SERVICE_NOTICE = 0x2000000;

	/**
	 * Notices sit at 0x2000000 and above, apart from both error ranges. This one is 0x2000001.
	 */
	public static final int RC_EMAIL_SENT = BASE_SERVICE_NOTICE + 1;

	public static final int RC_EMAIL_FAILED = BASE_SERVICE_NOTICE + 2;

	/**
	 * the email address of the customer
	 */
	public static final String ARG_EMAIL = "email"; //$NON-NLS-1$

	/**
	 * the key to activate
	 */
	public static final String ARG_PRODUCT_KEY = "productKey"; //$NON-NLS-1$

	/**
	 * the maximum number of anonymous activations
	 */
	public static final int MAX_ANONYMOUS_ACTIVATION = 1;

	/**
	 * Activate a product.
	 * 
	 * @param productKey
	 *            The product to request a license for
	 * @param properties
	 *            A set of additional arguments
	 * @return the activation result
	 * @throws OnlineActivationException
	 *             if the activation fails
	 */
	public byte[] activate(@WebParam(name = "productKey") String productKey,
			@WebParam(name = "properties") Args properties)
			throws OnlineActivationException;
}
