package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A component that combines a list of {@link IPrincipalProvider} instances and allows to look up principals by
 * role.
 * 
 */
public class PrincipalContext implements IStringEvaluator {

	/**
	 * With no providers configured, the list stays empty and every role lookup gives null.
	 */
	@Autowired(required = false)
	private List<IPrincipalProvider> principalProviders = new ArrayList<>();

	private final IStringEvaluator resolver = new ContainerResolver() {
		@Override
		protected Object basicEvaluate(String expression, IArgs args) throws EvaluationException {
			// The whole expression is treated as a role name.
			return getPrincipal(expression);
		}

	};

	public void enter(IOptionSupport optionSupport) {
		for (IPrincipalProvider principalProvider : principalProviders) {
			// Providers are entered in list order. If one throws, the providers before it have
			// already been entered.
			principalProvider.enter(optionSupport);
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	public IPrincipal getPrincipal(String role) {
		IPrincipalProvider provider = getPrincipalProvider(role);
		return provider == null ? null : provider.getPrincipal();
	}

	public IPrincipalProvider getPrincipalProvider(String role) {
		if (role != null) {
			for (IPrincipalProvider provider : principalProviders) {
				// An exact role match takes priority over the suffix match below.
				if (role.equals(provider.getRole())) {
					return provider;
				}
			}
			// Fallback that matches the last segment of the role, ignoring case. For example,
			// "tenant" matches "urn:obvara:names:principal:1.0:role:Tenant". The first provider
			// in list order wins.
			String suffix = ":" + role;
			for (IPrincipalProvider provider : principalProviders) {
				// A provider with a null role makes this throw NullPointerException.
				if (provider.getRole().toLowerCase().endsWith(suffix.toLowerCase())) {
					return provider;
				}
			}
		}
		return null;
	}

	public void leave() {
		for (IPrincipalProvider principalProvider : principalProviders) {
			// Every provider is left even if its principal was never used, which mirrors enter.
			principalProvider.leave();
		}
	}

}
