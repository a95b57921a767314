package de.obvara.aaa.authenticate.module.composite;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * A module chaining other modules: its context authenticates with each of them in turn, all on
 * the same subject. Without chained modules an authentication succeeds at once.
 */
public class CompositeAuthenticationModule extends CommonAuthenticationModule {

	/**
	 * In the order of authentication.
	 */
	private final List<IAuthenticationModule> authenticationModules = new ArrayList<>();

	public CompositeAuthenticationModule() {
		super();
	}

	public void addAuthenticationModule(IAuthenticationModule module) {
		// Neither checked nor de-duplicated; a module added twice is run twice.
		authenticationModules.add(module);
	}

	/**
	 * One context per chained module is created now, in the order of the modules.
	 */
	@Override
	public IAuthenticationContext createContext(Subject subject) {
		// Every chained context is created on context.getSubject(), so all modules work on one
		// subject.
		CompositeAuthenticationContext context = new CompositeAuthenticationContext(this, subject);
		for (IAuthenticationModule module : authenticationModules) {
			// Contexts are fixed when this runs; modules added later affect only contexts created
			// afterwards.
			context.addAuthenticationContext(module.createContext(context.getSubject()));
		}
		return context;
	}

	/**
	 * The live list of chained modules.
	 */
	public List<IAuthenticationModule> getAuthenticationModules() {
		// Not a copy; changes made through it affect later createContext calls.
		return authenticationModules;
	}

	/**
	 * Replace the chained modules by <em>modules</em>.
	 */
	public void setAuthenticationModules(List<IAuthenticationModule> modules) {
		// Cleared first, so null leaves no chained modules; the given list itself is not kept.
		authenticationModules.clear();
		if (modules != null) {
			authenticationModules.addAll(modules);
		}
	}

}
