package de.obvara.aaa.authorization.acl;

import de.obvara.aaa.authenticate.api.AuthenticationProvider;
import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.aaa.authenticate.api.IAuthority;
import de.obvara.aaa.authorization.api.AccessDenied;
import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.aaa.authorization.impl.CommonAuthorizationStrategy;
import de.obvara.aaa.resource.IOperation;
import de.obvara.aaa.resource.IResource;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.tools.lang.LangTools;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * An authorization implementation based on a list of access control rules.
 * <p>
 * This authorization implementation uses a list of rules to decide of
 * authorization of {@link IOperation} instances on an {@link IResource}
 * instance.
 * <p>
 * The authorization checks all {@link AccessControlEntry} of the
 * {@link AccessControlList} provided by the {@link IAclManager} for the given
 * {@link IResource} in sequence, looking for an entry whose
 * {@link AccessControlEntry#getOperation()} matches the given
 * {@link IOperation} and whose {@link AccessControlEntry#getAuthority()}
 * matches ANY of the {@link IAuthority} of the {@link IAuthentication}. If such
 * an entry has {@link AccessControlEntry#isGrant()} true, the authorization is
 * granted.
 * <p>
 * If we only have matches where {@link AccessControlEntry#isGrant()} is false,
 * the authorization is denied.
 * <p>
 * If we do not find any match, we deny the authorization if
 * {@link #denyIfNotFound} is true. Otherwise we grant the authorization.
 * <p>
 * The repetition of the inner loop is implemented as
 * {@link #findEntry(IResource, IOperation, IAuthentication)}.
 * <p>
 * The granularity is implemented by scanning the {@link IAclManager} for 3 (!)
 * different {@link IResource} instances. First the given {@link IResource} in
 * order to check for special per-resource definitions. Then a per object type
 * definition on a {@link SimpleObjectResource} and, as final fallback, a total
 * per application entry.
 * 
 */
public class AclAuthorization extends CommonAuthorizationStrategy {

	/**
	 * Filled by injection or by the two-argument constructor; it must be set before any check.
	 */
	@Autowired
	private IAclManager aclManager;

	/**
	 * Defaults to false, so an access with no matching entry at all is granted.
	 */
	private boolean denyIfNotFound;

	public AclAuthorization() {
		super();
	}

	public AclAuthorization(IAclManager acm, boolean denyIfNotFound) {
		this.aclManager = acm;
		this.denyIfNotFound = denyIfNotFound;
	}

	/**
	 * Returns the first matching grant, else the last matching denial, else null.
	 */
	protected AccessControlEntry findEntry(IResource resource,
			IOperation operation, IAuthentication authentication) {
		// the last denial of matching entries if any
		AccessControlEntry denial = null;
		// The manager creates an empty list for unknown resources, so an unknown resource yields
		// null rather than an error.
		AccessControlList acl = aclManager.getAccessControlList(resource);
		for (AccessControlEntry entry : acl.getEntries()) {
			if (matchesOperation(entry, operation)
					&& matchesAuthorities(entry, authentication)) {
				if (entry.isGrant()) {
					return entry;
				} else {
					// last denial found
					denial = entry;
				}
			}
		}
		return denial;
	}

	public IAclManager getAclManager() {
		return aclManager;
	}

	@Override
	protected void hookCheckAccess(IResource resource, IOperation operation)
			throws AuthorizationException {
		IAuthentication authentication = AuthenticationProvider.get()
				.getAuthentication();
		// Access is denied outright without an authenticated identity, before any rule is read.
		if (authentication == null || !authentication.isAuthenticated()) {
			throw new AccessDenied();
		}
		// the last qualified entry from all scans
		AccessControlEntry entry = null;
		// the last denial of all scans if any
		AccessControlEntry denial = null;

		// per instance
		entry = findEntry(resource, operation, authentication);
		// A grant in any scan ends the check at once, even if an earlier scan found a denial.
		if (entry != null) {
			if (entry.isGrant()) {
				return;
			} else {
				denial = entry;
			}
		}

		// per resource type
		entry = findEntry(
				SimpleObjectResource.createFromString(resource.getType(), "*"),
				operation, authentication);
		if (entry != null) {
			if (entry.isGrant()) {
				return;
			} else {
				denial = entry;
			}
		}

		// for all qualified resources
		entry = findEntry(SimpleObjectResource.createFromString("*", "*"),
				operation, authentication);
		if (entry != null) {
			if (entry.isGrant()) {
				return;
			} else {
				denial = entry;
			}
		}

		// A denial only counts when none of the three scans granted access.
		if (denial != null) {
			throw new AccessDenied();
		}

		if (isDenyIfNotFound()) {
			throw new AccessDenied();
		}

		// no entry found: grant if default is allow
	}

	public boolean isDenyIfNotFound() {
		return denyIfNotFound;
	}

	/**
	 * This method check if any of the authorityIds of entry is found in the
	 * {@link IAuthority} list of authentication.
	 * <p>
	 * The authority id "*" matches any authentication.
	 * 
	 * @param entry
	 * @param authentication
	 * @return
	 */
	protected boolean matchesAuthorities(AccessControlEntry entry,
			IAuthentication authentication) {
		// Splits the entry's authority, e.g. "admin; users" gives "admin" and "users" after
		// trimming.
		String tmpAuthorities[] = entry.getAuthority().split("[,;]");
		for (String tmpAuth : tmpAuthorities) {
			tmpAuth = tmpAuth.trim();
			// "*" matches even an authentication with no authorities.
			if ("*".equals(tmpAuth)) {
				return true;
			}
			Collection<? extends IAuthority> authorities = authentication
					.getAuthorities();
			for (IAuthority authority : authorities) {
				if (LangTools.equals(tmpAuth, authority.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean matchesOperation(AccessControlEntry entry,
			IOperation operation) {
		// Guard avoids calling matches on a null operation.
		if (operation == null) {
			return entry.getOperation() == null;
		}
		// An entry with a null operation does not match a non-null operation.
		if (entry.getOperation() == null) {
			return false;
		}
		return entry.getOperation().matches(operation);
	}

	public void setAclManager(IAclManager aclManager) {
		this.aclManager = aclManager;
	}

	public void setDenyIfNotFound(boolean denyIfNotFound) {
		this.denyIfNotFound = denyIfNotFound;
	}

}
