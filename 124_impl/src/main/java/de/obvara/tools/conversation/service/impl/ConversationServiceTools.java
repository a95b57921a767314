package de.obvara.tools.conversation.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.conversation.service.client.api.DtoCancelStage;
import de.obvara.conversation.service.client.api.DtoConversationSnapshot;
import de.obvara.conversation.service.client.api.DtoErrorDetail;
import de.obvara.conversation.service.client.api.DtoErrorStage;
import de.obvara.conversation.service.client.api.DtoHttpRedirectStage;
import de.obvara.conversation.service.client.api.DtoIdleStage;
import de.obvara.conversation.service.client.api.DtoProcessingStage;
import de.obvara.conversation.service.client.api.DtoReplyStage;
import de.obvara.conversation.service.client.api.DtoRequestInputStage;
import de.obvara.conversation.service.client.api.DtoResultStage;
import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.CancelStage;
import de.obvara.tools.conversation.impl.ErrorStage;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.IdleStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.conversation.impl.ResultStage;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that keep per-conversation settings as conversation attributes and turn reply
 * stages into the DTOs and redirect URIs sent to clients. The class cannot be instantiated.
 */
public class ConversationServiceTools {

	private static final Logger Log = LoggerFactory.getLogger(ConversationServiceTools.class);

	/**
	 * Read once, when the class loads, from the system property. When it is true, snapshots of
	 * non-final stages carry no acknowledge or cancel links.
	 */
	private static final boolean NO_LINKS = Boolean.getBoolean("de.obvara.conversation.snapshot.noLinks");

	/**
	 * the query attribute name for the redirection stage
	 */
	public static final String PARAM_STAGE = "stage";

	/**
	 * the query attribute name for the redirect target uri
	 */
	public static final String PARAM_REDIRECT_URI = "redirectUri";

	/**
	 * the query attribute name for the conversation handle
	 */
	public static final String PARAM_CONVERSATION = "conversation";

	/**
	 * conversation parameter for displaying the conversation outcome.
	 */
	public static final String PARAM_CS_OUTCOME = "cs_outcome";

	/**
	 * conversation parameter for displaying the conversation stage.
	 */
	public static final String PARAM_CS_STAGE = "cs_stage";

	/**
	 * conversation parameter for displaying the conversation handle.
	 */
	public static final String PARAM_CS_CONVERSATION = "cs_conversation";

	/**
	 * The getters cast whatever is stored under these keys, so values should be written only
	 * through the matching setters of this class.
	 */
	private static final Object ATTR_INTEGRATION_OPTIONS = new Attribute("integrationOptions");

	private static final Object ATTR_OOB_ACTIVE = new Attribute("oobActive");

	/**
	 * we provide intermediate conversations as root conversations so the
	 * operation is redirected to the original conversation
	 *
	 */
	private static final Object ATTR_ROOT_CONVERSATION = new Attribute("root");

	/**
	 * Key for the parameter map. It is read and written only by getParameters and setParameters,
	 * which must use this same key object.
	 */
	private static final Object ATTR_PARAMETERS = "parameters";

	/**
	 * the api path reference to conversation related endpoints
	 */
	public static final String PATH_CONVERSATION_PREFIX = "api/v1/flow/conversation";

	/**
	 * The default capture URI is relative, with no host and no leading slash. It is appended as a
	 * path to the request's base URI builder. setCaptureProvider can replace it.
	 */
	private static IUriProvider CaptureProvider = new IUriProvider() {
		@Override
		public URI getUri() {
			return URI.create(PATH_CONVERSATION_PREFIX + "/capture");
		}
	};

	/**
	 * Off by default. This is one static value shared by every caller, changed only through
	 * setLegacyIntegrationSupport.
	 */
	private static boolean LegacyIntegrationSupport = false;

	/**
	 * Used only to serialize the final reply stage into the cs_outcome parameter.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Create a {@link DtoConversationSnapshot} for {@code conversation}.
	 *
	 * @param conversation
	 *            an {@link IConversation}
	 * @param dtoReplyStage
	 *            the {@link DtoReplyStage} for this conversation
	 * @return a {@link DtoConversationSnapshot}
	 */
	public static DtoConversationSnapshot createDtoConversationSnapshot(final IConversation<?> conversation,
			final DtoReplyStage dtoReplyStage) {
		DtoConversationSnapshot snapshot = new DtoConversationSnapshot();
		snapshot.setConversationHandle(conversation.getHandle());
		snapshot.setReplyStage(dtoReplyStage);
		// Links are added only when the stage is not final and NO_LINKS is unset. A final stage
		// yields a snapshot with just the handle and the stage.
		if (!dtoReplyStage.isFinal() && !NO_LINKS) {
			UriBuilder builder = RequestContext.get().getUriBuilderContext()
					.path(ConversationServiceTools.PATH_CONVERSATION_PREFIX).path("acknowledge");
			snapshot.setLink("acknowledge", builder.build().toString());
			// The cancel link comes from a second getUriBuilderContext() call instead of extending
			// the acknowledge builder. Reusing that builder would produce a path ending in
			// acknowledge/cancel.
			builder = RequestContext.get().getUriBuilderContext().path(ConversationServiceTools.PATH_CONVERSATION_PREFIX)
					.path("cancel");
			snapshot.setLink("cancel", builder.build().toString());
		}
		return snapshot;
	}

	/**
	 * Create a {@link DtoReplyStage} for {@code replyStage}.
	 *
	 * @param conversation
	 *            an {@link IConversation}
	 * @param replyStage
	 *            an {@link IReplyStage}
	 * @return an {@link DtoReplyStage}
	 */
	public static DtoReplyStage createDtoReplyStage(IConversation<?> conversation, IReplyStage replyStage) {
		// Each known stage class is mapped by instanceof. Any other IReplyStage ends in
		// IllegalStateException, so a new stage class needs its own branch here.
		if (replyStage instanceof CancelStage) {
			CancelStage realStage = (CancelStage) replyStage;
			DtoCancelStage resultStage = new DtoCancelStage();
			resultStage.setId(realStage.getId());
			return resultStage;
		} else if (replyStage instanceof ErrorStage) {
			ErrorStage realStage = (ErrorStage) replyStage;
			DtoErrorStage resultStage = new DtoErrorStage();
			resultStage.setId(realStage.getId());
			DtoErrorDetail resultErrorDetail = DtoErrorDetail.createGears(realStage.getThrowable());
			resultStage.setError(resultErrorDetail);
			return resultStage;
		} else if (replyStage instanceof HttpRedirectStage) {
			HttpRedirectStage realStage = (HttpRedirectStage) replyStage;
			DtoHttpRedirectStage resultStage = new DtoHttpRedirectStage();
			resultStage.setId(realStage.getId());
			resultStage.setName(realStage.getName());
			resultStage.setOutOfBand(realStage.isOutOfBand());
			resultStage.setSpecs(realStage.getSpecs());
			resultStage.setPrint(realStage.getPrint());
			// The URL is not copied from the stage. It is resolved with the conversation handle,
			// stage id and integration options added.
			resultStage.setUrl(getHttpRedirectTargetUri(conversation, realStage));
			return resultStage;
		} else if (replyStage instanceof IdleStage) {
			IdleStage realStage = (IdleStage) replyStage;
			DtoIdleStage resultStage = new DtoIdleStage();
			resultStage.setId(realStage.getId());
			return resultStage;
		} else if (replyStage instanceof ProcessingStage) {
			ProcessingStage realStage = (ProcessingStage) replyStage;
			DtoProcessingStage resultStage = new DtoProcessingStage();
			resultStage.setId(realStage.getId());
			resultStage.setMessage(realStage.getMessage());
			resultStage.setWork(realStage.getWork());
			resultStage.setWorked(realStage.getWorked());
			resultStage.setPollDelay(realStage.getPollDelay());
			resultStage.setState(realStage.getState());
			return resultStage;
		} else if (replyStage instanceof RequestInputStage) {
			RequestInputStage realStage = (RequestInputStage) replyStage;
			DtoRequestInputStage resultStage = new DtoRequestInputStage();
			resultStage.setId(realStage.getId());
			resultStage.setMessage(realStage.getMessage());
			resultStage.setTitle(realStage.getTitle());
			resultStage.setType(realStage.getType());
			return resultStage;
		} else if (replyStage instanceof ResultStage) {
			ResultStage realStage = (ResultStage) replyStage;
			DtoResultStage resultStage = new DtoResultStage();
			resultStage.setId(realStage.getId());
			resultStage.setResult(realStage.getResult());
			return resultStage;
		}
		throw new IllegalStateException("unknown IReplyStage " + replyStage);
	}

	public static IUriProvider getCaptureProvider() {
		return CaptureProvider;
	}

	/**
	 *
	 * @param conversation
	 * @param stage
	 * @return The resolved target uri for the redirect {@code stage}.
	 */
	public static String getHttpRedirectTargetUri(IConversation conversation, HttpRedirectStage stage) {
		// Starts from the stage's own URL. replaceQueryParam overwrites an existing parameter of
		// the same name instead of adding a duplicate.
		UriBuilder builder = UriBuilder.fromUri(stage.getUrl());
		IntegrationOptions integrationOptions = getIntegrationOptions(conversation);
		if (stage.isAddConversationParameters()) {
			if (integrationOptions == null || !Boolean.TRUE.equals(integrationOptions.getAutoDispose())) {
				// the autoDispose option suppresses the conversation and stage parameters
				builder = builder.replaceQueryParam(PARAM_CONVERSATION, conversation.getHandle())
						.replaceQueryParam(PARAM_STAGE, stage.getId());
			}
			// This test uses getRedirectUri, but the value sent is getRedirectUriEncoded. Without
			// a redirect uri, legacy mode sends a literal "?" placeholder.
			if (integrationOptions != null && !StringTools.isEmpty(integrationOptions.getRedirectUri())) {
				builder = builder.replaceQueryParam(PARAM_REDIRECT_URI, integrationOptions.getRedirectUriEncoded());
			} else {
				if (isLegacyIntegrationSupport()) {
					builder = builder.replaceQueryParam(PARAM_REDIRECT_URI, "?");
				}
			}
		}
		// Capture routing applies only in legacy mode with a capture provider set. It covers
		// in-band stages that add no conversation parameters and have no encoded redirect uri.
		boolean requireCapture = isLegacyIntegrationSupport()
				&& getCaptureProvider() != null
				&& !stage.isOutOfBand()
				&& !stage.isAddConversationParameters()
				&& ((integrationOptions == null || StringTools.isEmpty(integrationOptions.getRedirectUriEncoded())));
		if (requireCapture) {
			// The stage URL built above is discarded. The result is the capture URI under the
			// request base, with conversation=<handle> and redirectUri=?. The capture endpoint
			// later sends the client on to the stage URL.
			builder = RequestContext.get().getUriBuilderContext();
			builder = builder.path(getCaptureProvider().getUri().toString()).replaceQueryParam(PARAM_CONVERSATION,
					conversation.getHandle())
					.replaceQueryParam(PARAM_REDIRECT_URI, "?");
		}
		return builder.build().toString();
	}

	/**
	 * @param conversation
	 * @return The {@link IntegrationOptions} for this {@code conversation}.
	 */
	public static IntegrationOptions getIntegrationOptions(IConversation<?> conversation) {
		// Null when no options were set for this conversation.
		return (IntegrationOptions) conversation.getAttribute(ATTR_INTEGRATION_OPTIONS);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getParameters(IConversation conversation) {
		// Unchecked cast. Returns null when no parameter map was stored.
		return (Map<String, Object>) conversation.getAttribute(ATTR_PARAMETERS);
	}

	/**
	 * Returns null when there are no options or the redirect uri is empty, and resume then falls
	 * back to the close page. Without a root conversation, the redirect uri comes back without
	 * load-balance processing and without cs_ parameters.
	 */
	public static URI getRedirectUriExpanded(IConversation conversation) {
		IntegrationOptions integrationOptions = getIntegrationOptions(conversation);
		if (integrationOptions == null || StringTools.isEmpty(integrationOptions.getRedirectUri())) {
			return null;
		}
		URI uri = URI.create(integrationOptions.getRedirectUri());
		UriBuilder uriBuilder = UriBuilder.fromUri(uri);
		IConversation rootConversation = getRootConversation(conversation);
		if (rootConversation != null) {
			// Load-balance processing runs on the builder before the cs_ parameters are set.
			LoadBalanceContext.get().processUri(uriBuilder);
			uriBuilder.replaceQueryParam(PARAM_CS_CONVERSATION, rootConversation.getHandle());
			IReplyStage replyStage = rootConversation.getReplyStage();
			uriBuilder.replaceQueryParam(PARAM_CS_STAGE, replyStage.getId());
			// cs_outcome is added only when the root stage is final and autoDispose is TRUE.
			// cs_conversation and cs_stage are added whenever a root conversation exists.
			if (replyStage.isFinal()) {
				if (Boolean.TRUE.equals(integrationOptions.getAutoDispose())) {
					// pass the final reply stage without id and result as base64 encoded json
					DtoReplyStage dtoStage = createDtoReplyStage(rootConversation, replyStage);
					dtoStage.setId(null);
					if (dtoStage instanceof DtoResultStage) {
						((DtoResultStage) dtoStage).setResult(null);
					}
					String replyBase64Encoded;
					try {
						replyBase64Encoded = MAPPER.writeValueAsString(dtoStage);
					} catch (JsonProcessingException exception) {
						// If serialization fails, "{}" is still sent, so a final autoDispose
						// redirect always carries cs_outcome.
						replyBase64Encoded = "{}";
					}
					// The URL-safe alphabet uses - and _ and keeps '=' padding. For example, "{}"
					// becomes "e30=".
					replyBase64Encoded = Base64.getUrlEncoder()
							.encodeToString(replyBase64Encoded.getBytes(StandardCharsets.UTF_8));
					uriBuilder.replaceQueryParam(PARAM_CS_OUTCOME, replyBase64Encoded);
				}
			}
		}
		return uriBuilder.build();
	}

	/**
	 * @param conversation
	 * @return The root conversation for the conversation. This is usually the
	 *         conversation itself.
	 *         <p>
	 *         Some type of compound conversation might map other
	 *         transient/intermediate conversations to this.
	 */
	public static IConversation<?> getRootConversation(IConversation<?> conversation) {
		// Null unless a root conversation was stored, for example by setRootConversation.
		return (IConversation<?>) conversation.getAttribute(ATTR_ROOT_CONVERSATION);
	}

	/**
	 * Support for the legacy "capture" integration.
	 * <p>
	 * When enabled, a redirect stage that adds no conversation parameters and
	 * has no redirect uri is routed through the capture endpoint like
	 * <p>
	 * https://<host>/[<subcontext>]api/v1/flow/conversation/capture?conversation=
	 * <conversationHandle>&redirectUri=?
	 * <p>
	 * and a redirect stage that adds conversation parameters but has no
	 * redirect uri gets "?" as redirect uri.
	 * <p>
	 * Supporting this legacy version might become a security problem as the
	 * capture endpoint could be called by non-authorized callers.
	 *
	 * @return true if this legacy integration is supported
	 */
	public static boolean isLegacyIntegrationSupport() {
		return LegacyIntegrationSupport;
	}

	/**
	 * @param conversation
	 * @return true if the conversation is still waiting for an oob reply.
	 */
	public static boolean isOobActive(IConversation<?> conversation) {
		return Boolean.TRUE.equals(conversation.getAttribute(ATTR_OOB_ACTIVE));
	}

	/**
	 *
	 * @param conversation
	 * @param value
	 * @return The target uri to redirect to.
	 */
	public static URI resume(IConversation conversation, Object value) {
		// The flag is read before it is cleared. It is cleared on every resume, so a second resume
		// is treated as in-band.
		boolean oobReply = isOobActive(conversation);
		setOobActive(conversation, false);
		// A null value resumes without acknowledging anything.
		if (value != null) {
			conversation.acknowledge(null, value);
		}
		URI redirectUri = null;
		IConversation<?> rootConversation = getRootConversation(conversation);
		if (rootConversation == null) {
			// no root conversation registered, use the conversation itself
			rootConversation = conversation;
		}
		// For an out-of-band reply no redirect is computed and no auto-dispose happens. The caller
		// always lands on the close page.
		if (!oobReply) {
			IReplyStage replyStage = rootConversation.getReplyStage();
			if (replyStage instanceof HttpRedirectStage) {
				HttpRedirectStage stage = (HttpRedirectStage) replyStage;
				redirectUri = URI.create(getHttpRedirectTargetUri(rootConversation, stage));
			} else {
				redirectUri = getRedirectUriExpanded(rootConversation);
			}
			// Options and autoDispose are read from the conversation passed in, not the root. It
			// is also that conversation which is unpublished.
			IntegrationOptions integrationOptions = getIntegrationOptions(conversation);
			if (replyStage.isFinal() && integrationOptions != null
					&& Boolean.TRUE.equals(integrationOptions.getAutoDispose())) {
				Log.debug("conversation {} autoDispose", conversation.getHandle());
				ConversationRegistry.get().unpublish(conversation);
			}
		}
		// Fallback whenever no redirect could be resolved: the close page under the request base,
		// with a trailing slash.
		if (redirectUri == null) {
			redirectUri = RequestContext.get().getUriBuilderContext()
					.path(ConversationServiceTools.PATH_CONVERSATION_PREFIX).path("close/").build();
		}
		Log.debug("conversation {} redirect to {}", rootConversation.getHandle(), redirectUri);
		return redirectUri;
	}

	/**
	 * This expects the url path (including the subpath for subcontexts) mapping
	 * to the {@code /capture} endpoint.
	 *
	 * @param captureProvider
	 */
	public static void setCaptureProvider(IUriProvider captureProvider) {
		// A null provider turns capture routing off, because getHttpRedirectTargetUri requires a
		// non-null provider.
		CaptureProvider = captureProvider;
	}

	/**
	 * Set the {@link IntegrationOptions} for this {@code conversation}.
	 *
	 * @param conversation
	 * @param integrationOptions
	 */
	public static void setIntegrationOptions(IConversation<?> conversation, IntegrationOptions integrationOptions) {
		conversation.setAttribute(ATTR_INTEGRATION_OPTIONS, integrationOptions);
	}

	/**
	 * enable the legacy support for "capture" callbacks.
	 *
	 * @param legacyIntegrationSupport
	 */
	public static void setLegacyIntegrationSupport(boolean legacyIntegrationSupport) {
		// Applies process-wide to every later redirect computation.
		ConversationServiceTools.LegacyIntegrationSupport = legacyIntegrationSupport;
	}

	/**
	 * @param conversation
	 * @param value
	 *            true if the conversation is waiting for an oob reply.
	 */
	public static void setOobActive(IConversation<?> conversation, boolean value) {
		conversation.setAttribute(ATTR_OOB_ACTIVE, value);
	}

	public static void setParameters(IConversation conversation, Map<String, Object> parameters) {
		conversation.setAttribute(ATTR_PARAMETERS, parameters);
	}

	/**
	 * Mark {@code conversation} as its own root conversation.
	 *
	 * @param conversation
	 */
	public static void setRootConversation(IConversation<?> conversation) {
		// The conversation stores itself under the root key, so redirect expansion and resume use
		// its own handle and reply stage.
		conversation.setAttribute(ATTR_ROOT_CONVERSATION, conversation);
	}

	private ConversationServiceTools() {
		super();
	}
}
