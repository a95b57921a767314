package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;

import java.security.Principal;
import java.util.List;

/**
 * A named principal with claims assigned.
 */
public interface IPrincipal extends Principal, IEntity {
	/**
	 * An urn for role "Tenant". 
	 */
	public static final String ROLE_TENANT = "urn:obvara:names:principal:1.0:role:Tenant";

	/**
	 * An urn for role "Client"
	 */
	public static final String ROLE_CLIENT = "urn:obvara:names:principal:1.0:role:Client";

	/**
	 * An urn for role "User".
	 */
	public static final String ROLE_USER = "urn:obvara:names:principal:1.0:role:User";

	/**
	 * Retrieve a claim by its key.
	 * 
	 * @param key
	 *            The key of the claim.
	 * 
	 * @return the claim with the given key
	 */

	public IClaim getClaim(String key);

	/**
	 * Retrieve all claims assigned.
	 * 
	 * @return All claims assigned to this principal.
	 */
	public List<IClaim> getClaims();

}
