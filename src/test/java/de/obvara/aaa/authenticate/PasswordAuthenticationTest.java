package de.obvara.aaa.authenticate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.aaa.authenticate.api.AuthenticationCanceled;
import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthority;
import de.obvara.aaa.authenticate.api.RequestCredential;
import de.obvara.aaa.authenticate.impl.CommonAuthentication;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.aaa.authenticate.impl.CommonCredential;
import de.obvara.aaa.authenticate.impl.CommonCredentialVerifier;
import de.obvara.aaa.authenticate.impl.SimpleAuthority;
import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.aaa.authenticate.impl.UserPasswordCredentialSpec;
import de.obvara.aaa.authorization.acl.AclAuthorization;
import de.obvara.aaa.authorization.acl.Grant;
import de.obvara.aaa.authorization.acl.SimpleAclManager;
import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.aaa.user.IUser;
import de.obvara.aaa.user.SimpleUserRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;

import java.security.GeneralSecurityException;
import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A user of a {@link SimpleUserRegistry} authenticates with a user/password credential through
 * the credential conversation of a module; the authenticated user then passes or fails an ACL
 * permission check.
 */
class PasswordAuthenticationTest {

	/**
	 * Key shared by the verifier, which writes the user, and the principal factory, which reads
	 * it. Both must use this same object.
	 */
	private static final Object ATTR_USER = "user";

	/**
	 * PASSWORDS below is built from this registry during class initialisation. Map.of rejects a
	 * null key, so "alice" must resolve to a user here.
	 */
	private static final SimpleUserRegistry REGISTRY = new SimpleUserRegistry();

	/**
	 * The passwords of the registered users, as a deployment's verifier would hold them.
	 */
	private static final Map<IUser, String> PASSWORDS = Map.of(REGISTRY.lookupUser("alice"), "wonderland");

	/**
	 * Accepts a user of the registry with the right password and records the user on the state.
	 */
	static class RegistryVerifier extends CommonCredentialVerifier<UserPasswordCredentialSpec, UserPasswordCredential> {

		RegistryVerifier(UserPasswordCredentialSpec spec) {
			super(spec);
		}

		@Override
		protected void basicVerify(CommonAuthenticationState state, UserPasswordCredential credential)
				throws AuthenticationException {
			IUser user = REGISTRY.lookupUser(credential.getUser());
			try {
				// For a user with no entry, PASSWORDS.get gives null, which no password string
				// equals, so the attempt fails like a wrong password.
				if (!credential.getPassword().getString().equals(PASSWORDS.get(user))) {
					throw new AuthenticationFailed("invalid credential");
				}
			} catch (GeneralSecurityException e) {
				// The failure to reveal the secret is wrapped so the conversation ends with
				// AuthenticationFailed, the same type as a wrong password.
				throw new AuthenticationFailed(e);
			}
			// This is reached only after the password matched. The principal factory casts this
			// attribute to IUser.
			state.setAttribute(ATTR_USER, user);
		}
	}

	static class PasswordModule extends CommonAuthenticationModule {

		PasswordModule() {
			UserPasswordCredentialSpec spec = new UserPasswordCredentialSpec();
			// The verifier gets the same spec instance the module uses, and init() runs only after
			// spec, verifier and principal factory are all set.
			setCredentialSpec(spec);
			setCredentialVerifier(new RegistryVerifier(spec));
			setPrincipalFactory(state -> {
				// The id is read once, so the principal keeps its name even after the state
				// changes.
				String name = ((IUser) state.getAttribute(ATTR_USER)).getId();
				return (Principal) () -> name;
			});
			init();
		}

		@Override
		public IAuthenticationContext createContext(Subject subject) {
			return new CommonAuthenticationContext(this, subject);
		}
	}

	/**
	 * The authenticated subject's principals, each granted the authority "signers".
	 */
	static class SubjectAuthentication extends CommonAuthentication {

		private final IAuthenticationContext context;

		SubjectAuthentication(IAuthenticationContext context) {
			this.context = context;
		}

		@Override
		public Collection<? extends IAuthority> getAuthorities() {
			// Every principal yields one "signers" authority, and a subject without principals
			// yields none. That is why the check after deauthenticate is denied.
			return context.getSubject().getPrincipals().stream().map(p -> new SimpleAuthority("signers")).toList();
		}

		@Override
		public boolean isAuthenticated() {
			// This only holds for contexts created by PasswordModule.createContext.
			return ((CommonAuthenticationContext) context).isAuthenticated();
		}
	}

	/**
	 * Starts a conversation, expects the first reply stage to ask for a credential, and answers
	 * it. A null answer cancels, as the second test shows.
	 */
	private static IConversation<Void> answer(IAuthenticationContext context, Object credential) {
		IConversation<Void> conversation = context.authenticate(Args.create());
		RequestCredential stage = (RequestCredential) conversation.getReplyStage();
		stage.acknowledge(credential);
		return conversation;
	}

	@AfterEach
	void clearAuthentication() {
		// The provider is shared, so an authentication left behind would leak into other tests.
		AuthenticationProvider.get().setAuthentication(null);
	}

	@Test
	void userAuthenticatesWithPasswordAndPermissionIsChecked() throws Exception {
		IAuthenticationContext context = new PasswordModule().createContext(null);
		IConversation<Void> conversation = answer(context, new UserPasswordCredential("alice", Secret.hide("wonderland".toCharArray())));
		conversation.get();
		assertEquals(List.of("alice"), context.getSubject().getPrincipals().stream().map(Principal::getName).toList());

		SimpleAclManager manager = new SimpleAclManager();
		Grant grant = new Grant();
		grant.setManager(manager);
		grant.setResource("document:*");
		grant.setOperation("sign");
		// Two authorities in one grant. The subject matches through "signers".
		grant.setAuthority("admins; signers");
		grant.install();
		// true denies operations for which no entry is found, so "delete" is refused below.
		AclAuthorization authorization = new AclAuthorization(manager, true);
		// SubjectAuthentication reads the context on every call, so deauthenticate takes effect
		// without setting the authentication again.
		AuthenticationProvider.get().setAuthentication(new SubjectAuthentication(context));

		SimpleObjectResource document = SimpleObjectResource.createFromString("document", "42");
		authorization.checkAccess(document, new SimpleOperation("sign"));
		assertThrows(AccessDenied.class, () -> authorization.checkAccess(document, new SimpleOperation("delete")));

		// after deauthentication the principal is gone and the check is denied
		context.deauthenticate();
		assertTrue(context.getSubject().getPrincipals().isEmpty());
		assertThrows(AccessDenied.class, () -> authorization.checkAccess(document, new SimpleOperation("sign")));
	}

	@Test
	void wrongPasswordFailsAndMissingAnswerCancels() {
		IAuthenticationContext context = new PasswordModule().createContext(null);
		// One context serves all three attempts, and none of them may leave a principal on its
		// subject.
		ExecutionException wrong = assertThrows(ExecutionException.class,
				() -> answer(context, new UserPasswordCredential("alice", Secret.hide("guess".toCharArray()))).get());
		assertInstanceOf(AuthenticationFailed.class, wrong.getCause());
		// a credential of another kind is refused before the password is looked at
		ExecutionException foreign = assertThrows(ExecutionException.class,
				() -> answer(context, new CommonCredential(null)).get());
		assertInstanceOf(AuthenticationFailed.class, foreign.getCause());
		ExecutionException none = assertThrows(ExecutionException.class, () -> answer(context, null).get());
		assertInstanceOf(AuthenticationCanceled.class, none.getCause());
		assertTrue(context.getSubject().getPrincipals().isEmpty());
	}

}
