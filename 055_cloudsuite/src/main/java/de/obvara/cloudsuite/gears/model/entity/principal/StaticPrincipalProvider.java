/*
 * Hands out the one principal set through setPrincipal for its configured role. enter and leave do
 * nothing, so the result does not depend on blocks or threads.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

/**
 * A principal provider that always returns the same, statically configured principal for the configured role.
 * 
 */
public class StaticPrincipalProvider implements IPrincipalProvider {

	private String role;
	private IPrincipal principal;

	public StaticPrincipalProvider() {
		super();
	}

	@Override
	public void enter(IOptionSupport optionSupport) {
		// NOP
	}

	@Override
	public IPrincipal getPrincipal() {
		return principal;
	}

	@Override
	public String getRole() {
		return role;
	}

	@PostConstruct
	public void init() {
		// Only the role is checked; if no principal is set, getPrincipal returns null.
		if (StringTools.isEmpty(getRole())) {
			throw new IllegalArgumentException("role required");
		}
	}

	@Override
	public void leave() {
		// NOP
	}

	public void setPrincipal(IPrincipal principal) {
		this.principal = principal;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
