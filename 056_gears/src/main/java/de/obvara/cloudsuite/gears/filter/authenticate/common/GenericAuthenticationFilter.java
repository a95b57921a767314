/*
 * Authenticates each JAX-RS request by reading a credential through the configured
 * CredentialExtractor and feeding it into a conversation started on a session-scoped
 * authentication context. The filter replies to every credential request the conversation makes,
 * then inspects the final stage: an error or cancel stage becomes an exception, and the base class
 * reports that as 401, while any other final stage lets the request through. The context comes
 * from the module through the session-scoped bean method.
 */
package de.obvara.cloudsuite.gears.filter.authenticate.common;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.RequestCredential;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.CancelStage;
import de.obvara.tools.conversation.impl.ErrorStage;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

/**
 * This filter takes the credential from a {@link CredentialExtractor} and passes it to the authentication
 * conversation of an {@link IAuthenticationContext} created by the {@link IAuthenticationModule}.
 */
@Priority(AuthenticationFilter.PRIORITY)
public class GenericAuthenticationFilter extends AuthenticationFilter {
	private static final Logger Log = LoggerFactory.getLogger(GenericAuthenticationFilter.class);

	@Autowired
	private IAuthenticationModule authenticationModule;

	/**
	 * This field is not autowired, unlike the other two, so setCredentialExtractor must be called
	 * before the first request; both authenticate and getAuthenticationScheme depend on it.
	 */
	private CredentialExtractor credentialExtractor;

	/**
	 * Receives the scoped proxy from createAuthenticationContext, so each HTTP session keeps its
	 * own context across requests.
	 */
	@Autowired
	private IAuthenticationContext authenticationContext;

	@Override
	protected void authenticate(ContainerRequestContext requestContext) throws AuthenticationException {
		ICredential credential = getCredentialExtractor().getCredential(requestContext);
		// A null credential rejects the request before any conversation is started.
		if (credential == null) {
			throw new AuthenticationFailed("authentication failed");
		}
		IConversation<Void> conversation = getAuthenticationContext().authenticate(Args.create());
		IReplyStage stage = conversation.getReplyStage();
		// Each RequestCredential stage is answered with the same credential and the next stage is
		// read; any other non-final stage aborts, since the filter has nothing else to reply with.
		while (!stage.isFinal()) {
			if (stage instanceof RequestCredential) {
				((RequestCredential) stage).acknowledge(credential);
			} else {
				Log.warn("{} unexpected authentication stage {}", this, stage);
				throw new AuthenticationFailed("authentication failed");
			}
			stage = conversation.getReplyStage();
		}
		// The error's throwable chain is turned into an AuthenticationException by ExceptionTools.
		if (stage instanceof ErrorStage) {
			throw ExceptionTools.createTypedFromChain(((ErrorStage) stage).getThrowable(),
					AuthenticationException.class);
		}
		// A final stage that is neither error nor cancel returns normally and admits the request.
		if (stage instanceof CancelStage) {
			throw new AuthenticationCanceled();
		}
	}

	/**
	 * The proxy resolves to one context per HTTP session, created from the module with null as the
	 * createContext argument.
	 */
	@Bean
	@Scope(scopeName = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
	public IAuthenticationContext createAuthenticationContext() {
		return getAuthenticationModule().createContext(null);
	}

	public IAuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public IAuthenticationModule getAuthenticationModule() {
		return authenticationModule;
	}

	@Override
	protected String getAuthenticationScheme() {
		// The extractor's scheme becomes the WWW-Authenticate challenge on rejection.
		return getCredentialExtractor().getAuthenticationScheme();
	}

	public CredentialExtractor getCredentialExtractor() {
		return credentialExtractor;
	}

	@PostConstruct
	public void init() {
		Log.warn(
				"GenericAuthenticationFilter is deprectaed and will be removed in upcoming versions. Migrate to spring based security!");
	}

	public void setAuthenticationModule(IAuthenticationModule authenticationModule) {
		this.authenticationModule = authenticationModule;
	}

	public void setCredentialExtractor(CredentialExtractor credentialExtractor) {
		this.credentialExtractor = credentialExtractor;
	}
}
