package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.api.ICredentialSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import javax.security.auth.Subject;

/**
 * Base of authentication modules: an id, configuration args, the spec of the credential asked
 * for, the verifier that checks it and the factory of the principal added on success.
 * Subclasses create their {@link CommonAuthenticationContext} in {@link #createContext(Subject)}
 * and set spec and verifier in {@link #init()}.
 */
public abstract class CommonAuthenticationModule implements IAuthenticationModule {

	private IArgs args;

	private ICredentialSpec credentialSpec;

	private ICredentialVerifier credentialVerifier;

	private String id;

	private IPrincipalFactory principalFactory;

	protected CommonAuthenticationModule() {
		super();
	}

	/**
	 * Each call must return a new context for subject; the base keeps no per-authentication state.
	 */
	@Override
	public abstract IAuthenticationContext createContext(Subject subject);

	/**
	 * The configuration; an empty set after {@link #init()} when none was given.
	 */
	public IArgs getArgs() {
		return args;
	}

	public ICredentialSpec getCredentialSpec() {
		return credentialSpec;
	}

	/**
	 * May be null; an authentication through a context of this module then fails.
	 */
	public ICredentialVerifier getCredentialVerifier() {
		return credentialVerifier;
	}

	public String getId() {
		return id;
	}

	/**
	 * May be null; a successful authentication then adds no principal to the subject.
	 */
	public IPrincipalFactory getPrincipalFactory() {
		return principalFactory;
	}

	/**
	 * Called once the module is configured. The base makes sure there are args; an id given as arg
	 * "id" is taken when none was set.
	 */
	@PostConstruct
	public void init() {
		// Runs before the id lookup so args.get below never meets null; setArgs(null) followed by
		// init() also ends with an empty set.
		if (args == null) {
			args = Args.create();
		}
		// An id set through setId wins; the "id" arg is read only when no id was set before
		// init().
		if (id == null) {
			Object value = args.get("id");
			if (value != null) {
				// Any value type is accepted, e.g. the number 7 gives the id "7".
				id = value.toString();
			}
		}
	}

	/**
	 * Configure the module from <em>args</em> and {@link #init()} it.
	 */
	public void initFromArgs(IArgs args) throws ObjectCreationException {
		// Args are set first because init() reads "id" from them.
		setArgs(args);
		init();
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setCredentialSpec(ICredentialSpec credentialSpec) {
		this.credentialSpec = credentialSpec;
	}

	public void setCredentialVerifier(ICredentialVerifier credentialVerifier) {
		this.credentialVerifier = credentialVerifier;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrincipalFactory(IPrincipalFactory principalFactory) {
		this.principalFactory = principalFactory;
	}

	@Override
	public String toString() {
		// id may still be null here, which prints as "[null]".
		return getClass().getSimpleName() + " [" + id + "]";
	}

}
