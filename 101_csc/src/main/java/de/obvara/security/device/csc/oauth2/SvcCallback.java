package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.oauth2.sdk.ParseException;

import de.obvara.security.device.csc.util.Conversations;
import de.obvara.tools.conversation.ConversationExpired;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.jaxrs.JaxrsTools;
import de.obvara.tools.jaxrs.Stateful;
import de.obvara.tools.loadbalance.LoadBalanced;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuth 2.0 redirect endpoint.
 */
@Path("csc")
public class SvcCallback {
    /**
     * The path to the callback; to be appended to the app root, i.e., relative to the configured deployment path.
     */
    public static final String CALLBACK_PATH = "api/csc/callback";

    private static final String FALLBACK_REDIRECTION_PATH = "csc/done.html";

    @SuppressWarnings("squid:S1312")
    private Logger logger = LoggerFactory.getLogger(getClass());

    public SvcCallback() {
    }

    @LoadBalanced
    @Stateful(role = Stateful.Role.Consumer)
    @GET
    @Path("callback")
    public Response callback(@Context HttpServletRequest request,
                             @Context UriInfo uriInfo) {
        // First parse and validate response
        AuthorizationResponse authResponse;
        try {
            // A redirect that cannot be parsed as an authorization response is rejected with 400.
            authResponse = AuthorizationResponse.parse(uriInfo.getRequestUri());
        } catch (ParseException e) {
            // HTTP error "400 Bad Request"
            throw new BadRequestException("Invalid authorization response", e);
        }
        var state = authResponse.getState();
        // The state is required because it is the key used to look up the waiting conversation.
        if (state == null) {
            throw new BadRequestException("Invalid authorization response: missing required 'state'");
        }
        // Then find the matching conversation
        IConversation<AuthorizationResponse> conversation;
        try {
            @SuppressWarnings("unchecked")
            var c = ConversationRegistry.get().<AuthorizationResponse>getConversation(state.getValue());
            conversation = c;
        } catch (ConversationExpired e) {
            // HTTP error "404 Not Found"
            throw new NotFoundException("Unexpected authorization response", e);
        }
        // Before redirecting, see if there is a special redirection from the invoking integration
        var redirectUri = ConversationServiceTools.getRedirectUriExpanded(conversation);
        Conversations.removeRedirection(conversation);
        conversation.complete(authResponse);
        var redirectionUri = Conversations.getRedirection(conversation);
        // Order of preference: a redirection set during completion, then the conversation's
        // redirect URI, then a page under this application's root.
        if (redirectionUri == null) {
            redirectionUri = redirectUri;
        }
        if (redirectionUri == null) {
            // Make a best-effort attempt to derive the redirection URI from the original request
            redirectionUri = JaxrsTools.getUriBuilderContext(request)
                    .path(FALLBACK_REDIRECTION_PATH)
                    .build();
        }
        logger.trace("Redirecting conversation {} to {}", conversation, redirectionUri);
        // 303 makes the browser follow up with a GET.
        return Response.seeOther(redirectionUri).build(); // 303
    }
}
