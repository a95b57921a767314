package de.obvara.cloudsuite.gears.authenticate.spring;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.CommonCredential;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;

import java.security.Principal;

import javax.security.auth.Subject;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Authentication module that takes over the authentication Spring Security already made for the
 * current request: the context succeeds when the Spring security context of the thread holds an
 * authenticated {@link Authentication}, and fails otherwise.
 */
public class SpringSecurityAuthenticationModule extends CommonAuthenticationModule {

	/**
	 * The Spring authentication presented as credential; its name is the authenticated name.
	 */
	public static class SpringSecurityCredential extends CommonCredential implements Principal {

		private final Authentication authentication;

		public SpringSecurityCredential(Authentication authentication) {
			super(null);
			this.authentication = authentication;
		}

		public Authentication getAuthentication() {
			return authentication;
		}

		@Override
		public String getName() {
			// Throws NullPointerException if built with a null authentication; basicAuthenticate
			// never passes null.
			return authentication.getName();
		}

	}

	protected class SpringSecurityAuthenticationContext extends CommonAuthenticationContext {

		public SpringSecurityAuthenticationContext(Subject subject) {
			// An inner class, so each context belongs to the enclosing module instance.
			super(SpringSecurityAuthenticationModule.this, subject);
		}

		@Override
		protected IConversation<CommonAuthenticationState> basicAuthenticate(IArgs authenticationArgs) {
			// The conversation is returned already completed, with the state or with the
			// exception; this method itself does not throw.
			IConversation<CommonAuthenticationState> conversation = createConversation(authenticationArgs);
			try {
				CommonAuthenticationState state = createState(conversation, authenticationArgs);
				// Read from the Spring security context of the calling thread, so this sees only
				// what Spring set up for that thread.
				Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
				// A token that is present but not authenticated fails the same way as a missing
				// one.
				if (authentication == null || !authentication.isAuthenticated()) {
					throw new AuthenticationFailed("not authenticated");
				}
				state.setCredential(new SpringSecurityCredential(authentication));
				conversation.complete(state);
			} catch (Exception e) {
				conversation.completeExceptionally(e);
			}
			return conversation;
		}

	}

	public SpringSecurityAuthenticationModule() {
		super();
	}

	@Override
	public IAuthenticationContext createContext(Subject subject) {
		return new SpringSecurityAuthenticationContext(subject);
	}

}
