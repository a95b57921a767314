/*
 * Builds a principal from a token-based Spring authentication on each lookup instead of reading a
 * store. lookupItem takes the authentication itself as key, copies its name and turns every token
 * attribute into a claim. Each call creates a new GenericPrincipal, so nothing is cached or shared
 * between lookups.
 */
package de.obvara.cloudsuite.gears.security.spring;

import de.obvara.cloudsuite.gears.model.entity.principal.ClaimValueConverter;
import de.obvara.cloudsuite.gears.model.entity.principal.GenericClaim;
import de.obvara.cloudsuite.gears.model.entity.principal.GenericPrincipal;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipal;
import de.obvara.cloudsuite.gears.model.entity.principal.IPrincipalDao;
import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;

import java.io.IOException;
import java.util.Map;

import org.springframework.security.oauth2.server.resource.authentication.AbstractOAuth2TokenAuthenticationToken;

public class JwtPrincipalDao extends CommonEntityDao<IPrincipal> implements
		IPrincipalDao {

	@Override
	public IPrincipal lookupItem(Object key) throws IOException {
		// A null key fails here too, since instanceof is false for null.
		if (!(key instanceof AbstractOAuth2TokenAuthenticationToken auth)) {
			throw new IllegalArgumentException(
					"spring JWT based authentication required");
		}
		GenericPrincipal principal = new GenericPrincipal();
		principal.setName(auth.getName());
		Map<String, Object> tokenAttributes = auth.getTokenAttributes();
		for (Map.Entry<String, Object> entry : tokenAttributes.entrySet()) {
			// Each raw attribute value is passed through ClaimValueConverter before it becomes the
			// claim value, and the attribute key becomes the claim name.
			GenericClaim claim = new GenericClaim(entry.getKey(),
					ClaimValueConverter.convertObject(entry.getValue()));
			principal.addClaim(claim);
		}

		return principal;
	}
}
