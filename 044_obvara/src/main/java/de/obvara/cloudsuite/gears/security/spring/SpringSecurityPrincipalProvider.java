/*
 * Supplies the principal of the current Spring Security context. getPrincipal reads the thread's
 * Authentication, maps it through the key converter if one is set, and asks the principal DAO to
 * look up the result. The DAO and role are set through setters and checked by init after
 * construction. The key converter may stay null, in which case the Authentication itself is the
 * key, which is the form JwtPrincipalDao expects. enter and leave do nothing.
 */
package de.obvara.cloudsuite.gears.security.spring;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipal;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipalDao;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipalProvider;
import de.obvara.cloudsuite.gears.model.persistence.common.IKeyConverter;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class SpringSecurityPrincipalProvider implements IPrincipalProvider {

	/**
	 * Required to be non-empty by init; no other method here reads it.
	 */
	private String role;

	private IPrincipalDao principalDao;

	private IKeyConverter keyConverter;

	public void enter(IOptionSupport optionSupport) {
	}

	public IKeyConverter getKeyConverter() {
		return keyConverter;
	}

	public IPrincipal getPrincipal() {
		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();

		// A missing or unauthenticated Authentication yields null without asking the DAO.
		if (authentication == null || !authentication.isAuthenticated()) {
			return null;
		}
		try {
			Object key = getKeyConverter() == null ? authentication
					: getKeyConverter().convert(authentication);
			return getPrincipalDao().lookupItem(key);
		} catch (IOException e) {
			throw new IllegalArgumentException("principal lookup failed", e);
		}
	}

	public IPrincipalDao getPrincipalDao() {
		return principalDao;
	}

	public String getRole() {
		return role;
	}

	/**
	 * Runs after injection, so a provider without a DAO or with an empty role fails at startup
	 * rather than on the first lookup.
	 */
	@PostConstruct
	public void init() {
		if (getPrincipalDao() == null) {
			throw new IllegalArgumentException("principalDao required");
		}
		if (StringTools.isEmpty(getRole())) {
			throw new IllegalArgumentException("role required");
		}
	}

	public void leave() {
	}

	public void setKeyConverter(IKeyConverter keyConverter) {
		this.keyConverter = keyConverter;
	}

	public void setPrincipalDao(IPrincipalDao principalDao) {
		this.principalDao = principalDao;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
