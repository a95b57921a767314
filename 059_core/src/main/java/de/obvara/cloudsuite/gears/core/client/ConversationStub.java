package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoHttpRedirectStage;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.RequestAcknowledge;
import de.obvara.conversation.service.client.api.RequestCancel;
import de.obvara.conversation.service.client.api.ResponseAcknowledge;
import de.obvara.conversation.service.client.api.ResponseCancel;
import de.obvara.conversation.service.component.api.Outcome;
import de.obvara.conversation.service.component.api.RequestResume;
import de.obvara.conversation.service.component.api.ResponseResume;

import jakarta.ws.rs.core.Response;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * A {@link de.obvara.conversation.service.client.api.DtoConversationSnapshot}
 * stage representation.
 * <p>
 * There are stage specific subclasses to deal with dedicated result types.
 * <p>
 * ConversationStubs are not thread safe and should *not* be shared between
 * threads!
 */
public abstract class ConversationStub extends PageStub {

	/**
	 * Keys looked up in the links map sent with each snapshot; the service may override the
	 * default paths below.
	 */
	private static final String OP_CANCEL = "cancel";
	private static final String OP_ACKNOWLEDGE = "acknowledge";

	/**
	 * Relative defaults, resolved against the protocol endpoint by Protocol.target; an absolute
	 * link from the service bypasses the endpoint.
	 */
	private static final String PATH_ACKNOWLEDGE = "/api/v1/flow/conversation/acknowledge";
	private static final String PATH_CANCEL = "/api/v1/flow/conversation/cancel";
	private static final String PATH_RESUME = "/api/v1/flow/conversation/resume";

	/**
	 * Convenience helper to create an URL string from the
	 * {@link ConversationalResponse}.
	 *
	 * @param response
	 *            The {@link ConversationalResponse} to use.
	 *
	 * @return The URL or <code>null</code> if the ConversationalResponse does
	 *         not contain the information.
	 */
	protected static String createUrl(ConversationalResponse response) {
		// Throws NullPointerException if the response carries no snapshot; only a redirect stage
		// yields a URL, any other stage gives null.
		DtoReplyStage replyStage = response.getSnapshot().getReplyStage();
		if (replyStage instanceof DtoHttpRedirectStage) {
			return ((DtoHttpRedirectStage) replyStage).getUrl();
		}
		return null;
	}

	/**
	 * Set once at construction; every acknowledge, cancel and resume request identifies the
	 * conversation by this handle.
	 */
	private final String handle;

	private DtoReplyStage replyStage;

	/**
	 * May be null until a snapshot is handled, or if the service sends none; getLink then falls
	 * back to default paths.
	 */
	private Map<String, String> links;

	/**
	 * Convenience ctor
	 *
	 * @param protocol
	 *            The {@code Protocol} protocol to use.
	 * @param response
	 *            The {@link ConversationalResponse} response containing the
	 *            ConversationSnapshot to create this stub for.
	 *
	 * @throws GearsServiceException
	 *             if the stub cannot be initialized due to missing information.
	 */
	protected ConversationStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		// createUrl must run before super, so the root URL comes only from a redirect stage and is
		// null for any other stage.
		this(protocol, createUrl(response), response.getSnapshot().getConversationHandle());
		// Runs after the fields are set so the initial reply stage and links are available to
		// subclasses right after construction.
		handleSnapshot(response.getSnapshot());
	}

	/**
	 * Convenience ctor
	 *
	 * @param protocol
	 *            The {@code Protocol} protocol to use.
	 * @param rootUrl
	 *            The base url, typically an url to the service.
	 * @param handle
	 *            The {@link DtoConversationSnapshot#getConversationHandle()}
	 */
	protected ConversationStub(Protocol protocol, String rootUrl, String handle) {
		super(protocol, rootUrl);
		this.handle = handle;
	}

	/**
	 * Default acknowledge a replyStage.
	 *
	 * @throws GearsServiceException
	 *             In case of a client or service error.
	 *
	 * @return A {@link ResponseAcknowledge} to examine the replyStage.
	 */
	public ResponseAcknowledge acknowledge() throws GearsServiceException {
		return acknowledge(null);
	}

	/**
	 * Default acknowledge a replyStage.
	 *
	 * @param value
	 *            A valued to be returned.
	 *
	 * @throws GearsServiceException
	 *             In case of a client or service error.
	 *
	 * @return A {@link ResponseAcknowledge} to examine the replyStage.
	 */
	public ResponseAcknowledge acknowledge(Object value) throws GearsServiceException {
		// A null value from the no-argument overload is still sent; the request always carries the
		// handle.
		RequestAcknowledge reqAcknowledge = new RequestAcknowledge(getHandle());
		reqAcknowledge.setValue(value);
		ResponseAcknowledge ack = getProtocol().postJson(getLink(OP_ACKNOWLEDGE, PATH_ACKNOWLEDGE), null,
				createParameters(), reqAcknowledge, ResponseAcknowledge.class);
		// The acknowledge reply replaces both the reply stage and the links, so later calls use
		// the links of this newer snapshot.
		handleSnapshot(ack.getSnapshot());
		return ack;
	}

	/**
	 * Default cancel a replyStage.
	 *
	 * @throws GearsServiceException
	 *             In case of a client or service error.
	 *
	 * @return A {@link ResponseCancel} to examine the replyStage.
	 */
	public ResponseCancel cancel() throws GearsServiceException {
		// Unlike acknowledge, the reply snapshot is not applied, so the reply stage and links stay
		// as they were before cancelling.
		RequestCancel reqCancel = new RequestCancel(getHandle());
		return getProtocol().postJson(getLink(OP_CANCEL, PATH_CANCEL), null, createParameters(),
				reqCancel, ResponseCancel.class);
	}

	/**
	 * Follow the {@link DtoHttpRedirectStage} to get a new specific stub.
	 * <p>
	 * the creation request params are not propagated, the redirectStage needs
	 * to be fully self sufficient (params, query, etc).
	 * <p>
	 * the stub needs a (Protocol, String) ctor.
	 *
	 * @param target
	 *            The stub to use to follow the redirect.
	 *
	 * @param <S>
	 *            The {@link CommonStub} to follow to.
	 *
	 * @return The new stub representing the redirect..
	 *
	 * @throws GearsServiceException
	 *             If a service can not be followed for some reason.
	 */
	public <S extends CommonStub> S followRedirect(Class<S> target) throws GearsServiceException {
		try {
			// Throws ClassCastException, wrapped below, when the current stage is not a redirect;
			// a null stage gives a null URL rather than an error.
			DtoHttpRedirectStage stage = (DtoHttpRedirectStage) getReplyStage();
			// The target class must declare a public (Protocol, String) constructor; a missing one
			// surfaces as a wrapped NoSuchMethodException.
			Constructor<S> constructor = target.getConstructor(Protocol.class, String.class);
			return constructor.newInstance(getProtocol(), stage.getUrl());
		} catch (Exception e) {
			throw new GearsServiceException(e);
		}
	}

	public String getHandle() {
		return handle;
	}

	/**
	 * A helper accessing links passed in the replyStage stage.
	 *
	 * @param operation
	 *            The operation to retrieve the link for.
	 * @param defaultValue
	 *            The default value to use in case no link (or no links at all)
	 *            are available.
	 *
	 * @return The link from the replyStage or the default value.
	 *
	 */
	protected String getLink(String operation, String defaultValue) {
		// A missing map and a missing key both fall back to the default.
		if (links == null) {
			return defaultValue;
		}
		String link = links.get(operation);
		if (link != null) {
			return link;
		}
		return defaultValue;
	}

	public DtoReplyStage getReplyStage() {
		return replyStage;
	}

	protected DtoHttpRedirectStage getReplyStageHttpRedirect() {
		return (DtoHttpRedirectStage) replyStage;
	}

	protected DtoResultStage getReplyStageResult() {
		return (DtoResultStage) replyStage;
	}

	/**
	 * Convenience helper to handle a new snapshot received from the service.
	 *
	 * @param snapshot
	 *            The snapshot.
	 *
	 */
	protected void handleSnapshot(DtoConversationSnapshot snapshot) {
		// Throws NullPointerException on a null snapshot; the old stage and links are replaced,
		// not merged.
		setReplyStage(snapshot.getReplyStage());
		setLinks(snapshot.getLinks());
	}

	/**
	 * Resume the conversation.
	 *
	 * @param outcome
	 *            The outcome of the resume operation. If <code>null</code> no
	 *            outcome is sent and the reply stage is left unchanged.
	 *
	 * @return The {@link Response} to be used to redirect.
	 *
	 * @throws GearsServiceException
	 *             In case of a client or service error.
	 */
	public Response resumeGet(Outcome outcome) throws GearsServiceException {
		Map<String, String> params = createParameters();
		// The handle is sent as the query parameter named state.
		params.put("state", getHandle());
		if (outcome != null) {
			params.put("outcome", outcome.toString());
			// the conversation is expected to continue with a result stage
			setReplyStage(new DtoResultStage());
		}
		// Asking for Response.class returns the raw response without a status check, so the caller
		// must inspect redirects or errors itself.
		return getProtocol().get(PATH_RESUME, null, params, Response.class);
	}

	/**
	 * Resume the conversation.
	 *
	 * @param outcome
	 *            The outcome of the resume operation.
	 *
	 * @return The {@link ResponseResume} of the service.
	 *
	 * @throws GearsServiceException
	 *             In case of a client or service error.
	 */
	public ResponseResume resumePost(Outcome outcome) throws GearsServiceException {
		// The stage is set to an empty result stage before the request and stays set even if the
		// request fails; the response snapshot is not applied.
		RequestResume reqResume = new RequestResume(getHandle(), outcome);
		// the conversation is expected to continue with a result stage
		setReplyStage(new DtoResultStage());
		// The resume path is fixed and never taken from the links map.
		return getProtocol().postJson(PATH_RESUME, null, createParameters(), reqResume, ResponseResume.class);
	}

	protected void setLinks(Map<String, String> links) {
		this.links = links;
	}

	protected void setReplyStage(DtoReplyStage replyStage) {
		this.replyStage = replyStage;
	}

}
