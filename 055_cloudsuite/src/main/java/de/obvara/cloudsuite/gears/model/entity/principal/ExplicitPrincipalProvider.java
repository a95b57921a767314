/*
 * Keeps a stack of principals for each thread, found through the configured dao. enter resolves
 * the principal option of the call and pushes the result, getPrincipal reads the top, and leave
 * pops it, so nested enter/leave blocks each see their own principal and then restore the outer
 * one. Setters supply the dao and the role, and init checks both before use.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.FlowOptions;
import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.concurrent.ForwardedThreadLocal;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * A principal provider that does NOT try to find and identify principals automatically, but allows the explicit
 * enter/leave call.
 * <p>
 * This principal provider has an explicit and mandatory stack of principals.
 * 
 */
public class ExplicitPrincipalProvider implements IPrincipalProvider {

	/**
	 * Marker pushed when the lookup finds nothing, because ArrayDeque rejects null elements; it
	 * keeps enter and leave balanced, and getPrincipal turns it back into null.
	 */
	private final static IPrincipal NULL = new IPrincipal() {

		@Override
		public IClaim getClaim(String key) {
			return null;
		}

		@Override
		public List<IClaim> getClaims() {
			return null;
		}

		@Override
		public String getId() {
			return null;
		}

		@Override
		public String getName() {
			return null;
		}

	};
	private final ThreadLocal<Deque<IPrincipal>> principals = new ForwardedThreadLocal() {
		@Override
		protected Object initialValue() {
			return new ArrayDeque<>();
		}
	};

	private String role;

	private IPrincipalDao principalDao;

	public ExplicitPrincipalProvider() {
		super();
	}

	@Override
	public void enter(IOptionSupport optionSupport) {
		Deque<IPrincipal> valueHolder = principals.get();
		Object option = FlowOptions.getPrincipal(optionSupport);
		try {
			IPrincipal principal = getPrincipalDao().lookupItem(option);
			valueHolder.push(principal == null ? NULL : principal);
		} catch (IOException e) {
			// A failed lookup pushes nothing, so the stack depth stays as it was before the call.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public IPrincipal getPrincipal() {
		Deque<IPrincipal> valueHolder = principals.get();
		// peek gives null on an empty stack, so outside any enter block the result is null.
		IPrincipal value = valueHolder.peek();
		return value == NULL ? null : value;
	}

	public IPrincipalDao getPrincipalDao() {
		return principalDao;
	}

	@Override
	public String getRole() {
		return role;
	}

	@PostConstruct
	public void init() {
		if (getPrincipalDao() == null) {
			throw new IllegalArgumentException("principalDao required");
		}
		if (StringTools.isEmpty(getRole())) {
			throw new IllegalArgumentException("role required");
		}
	}

	@Override
	public void leave() {
		Deque<IPrincipal> valueHolder = principals.get();
		// Must match an earlier enter on the same thread; pop on an empty deque throws
		// NoSuchElementException.
		valueHolder.pop();
	}

	public void setPrincipalDao(IPrincipalDao principalDao) {
		this.principalDao = principalDao;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
