/*
 * Builds a modal requester activity that turns a username into a registration QR code for the
 * DeepSign service. The device must be set through setDevice before a QR code is requested,
 * because receiveRegistrationLink takes the access token, the HTTP client and the register
 * endpoint from it. retrieveQrCodeImageUrl posts the username to that endpoint, takes the returned
 * deep link and has QrCodeTools render it, wrapping the PNG in a data URL. The message getters
 * supply the labels and descriptions that the web handler places on its pages.
 */
package de.obvara.security.device.deepsign.activity;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.deepsign.activity.util.QrCodeTools;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.DidIdentityIdRequest;
import de.obvara.security.device.deepsign.dto.DidIdentityIdResponse;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * The UI part for a deep-sign enrollment of a user.
 *
 */
public class DeepSignEnrollmentActivity<P extends IActivity<?>> extends Requester<IPrincipal, P> {

	/**
	 * The bundle is looked up with getClass(), so the runtime class of the activity is the key.
	 */
	private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

	/**
	 * Must be set before retrieveQrCodeImageUrl is called.
	 */
	private DeepSignDevice device;

	/**
	 * Create a new {@link DeepSignEnrollmentActivity} for parent.
	 *
	 * @param parent
	 */
	public DeepSignEnrollmentActivity(P parent) {
		super(parent);
	}

	/**
	 * Create a new, typed activity.
	 */
	public static DeepSignEnrollmentActivity<?> create(IActivity<?> parent) {
		DeepSignEnrollmentActivity<?> activity = new DeepSignEnrollmentActivity<>(parent);
		// Only create marks the activity modal; the constructor alone leaves that setting
		// unchanged.
		activity.setModal(true);
		return activity;
	}

	public String getDisplayQrCodeDescription() {
		return Messages.getString("DeepSignEnrollmentActivity.displayQrCodeDescription"); //$NON-NLS-1$
	}

	public String getEnterUsernameDescription() {
		return Messages.getString("DeepSignEnrollmentActivity.enterUsernameDescription"); //$NON-NLS-1$
	}

	public String getErrorDescription() {
		return Messages.getString("DeepSignEnrollmentActivity.errorDescription"); //$NON-NLS-1$
	}

	public String getErrorLabel() {
		return Messages.getString("DeepSignEnrollmentActivity.errorLabel"); //$NON-NLS-1$
	}

	public String getRegisterLabel() {
		return Messages.getString("DeepSignEnrollmentActivity.registerLabel"); //$NON-NLS-1$
	}

	/**
	 * Retrieve the human-friendly register URL.
	 *
	 * @param username
	 *            The username to register.
	 * @return The register URL.
	 */
	private String receiveRegistrationLink(String username) throws DeepSignSignerException {
		// A new token is requested on every call and sent as the Authorization header value.
		AccessToken accessToken = device.authorizeService();
		String accessTokenHeader = accessToken.toAuthorizationHeader();

		DidIdentityIdRequest request = new DidIdentityIdRequest(username);

		WebTarget api = device.getClient().target(device.getRegisterEndpoint());
		DidIdentityIdResponse didIdentityIdResponse;
		// Any failure while sending the request or reading the body as DidIdentityIdResponse is
		// wrapped in DeepSignSignerException, and try-with-resources closes the response in both
		// cases.
		try (Response response = api.request().accept(MediaType.APPLICATION_JSON)
				.header("Authorization", accessTokenHeader).post(Entity.json(request))) {
			didIdentityIdResponse = response.readEntity(DidIdentityIdResponse.class);
		} catch (Exception e) {
			throw new DeepSignSignerException(e);
		}

		// A deep link is returned when present; with no link but a person identity UID the user
		// counts as already registered, and with neither the result is an unknown error.
		if (didIdentityIdResponse.registrationDeepLink() != null) {
			return didIdentityIdResponse.registrationDeepLink();
		} else if (didIdentityIdResponse.personIdentityUid() != null) {
			throw new DeepSignSignerException(Messages.getString("DeepSignEnrollmentActivity.alreadyRegistered")); //$NON-NLS-1$
		} else {
			throw new DeepSignSignerException(Messages.getString("DeepSignEnrollmentActivity.unknownError")); //$NON-NLS-1$
		}
	}

	public String retrieveQrCodeImageUrl(String username) throws DeepSignSignerException {
		// The data URL prefix lets a browser use the returned string directly as an image source.
		return "data:image/png;base64," + new QrCodeTools().createQrCodeBase64String(receiveRegistrationLink(username));
	}

	public void setDevice(DeepSignDevice device) {
		this.device = device;
	}
}
