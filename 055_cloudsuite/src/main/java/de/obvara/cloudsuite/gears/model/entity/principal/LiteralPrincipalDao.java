package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.Map;

/**
 * A dao that allows to define principals without external sources.
 * <p>
 * The method {@link #lookupItem(Object)} is expected to accept a single {@link String} argument for the name of the
 * requested user (in this case with no assigned claims) or a {@link Map} like definition with at least defined property
 * {@code "name"}. Once principals are created that way, they can be used like all other principals.
 * <p>
 * The creation of principals while logging into can be achieved by overloading the default user dao in an
 * authentication:
 * 
 * <pre>
 *     &#064;Bean
 *     public IPrincipalDao getPrincipalDao() {
 *          return new LiteralPrincipalDao();
 *     }
 * </pre>
 */
public class LiteralPrincipalDao extends CommonEntityDao<IPrincipal> implements IPrincipalDao {

	@Override
	public IPrincipal lookupItem(Object key) throws IOException {
		if (key == null) {
			return null;
		}
		// Without a key converter, the raw key is used.
		Object convertedKey = getKeyConverter() == null ? key : getKeyConverter().convert(key);
		if (convertedKey instanceof IPrincipal) {
			// A principal passed in as the key is returned as it is.
			return (IPrincipal) convertedKey;
		}
		if (convertedKey instanceof String) {
			GenericPrincipal result = new GenericPrincipal();
			result.setName((String) convertedKey);
			return result;
		}
		if (convertedKey instanceof Map) {
			// Maps are turned into args so that both go through the same args handling.
			convertedKey = ArgTools.toArgs(convertedKey);
		}
		if (convertedKey instanceof IArgs args) {
			// An empty definition gives null, not an error.
			if (args.size() == 0) {
				return null;
			}
			GenericPrincipal result = new GenericPrincipal();
			result.setName(ArgTools.getString(args, "name", null));
			// A non-empty definition without a "name" is rejected.
			if (StringTools.isEmpty(result.getName())) {
				throw new IllegalArgumentException("'name' required");
			}
			IArgs claims = ArgTools.getArgs(args, "claims", null);
			if (claims != null) {
				for (IArgs.IBinding entry : claims) {
					// Each claim value is normalized by ClaimValueConverter, so scalar values
					// become strings and key/value lists become maps.
					result.setClaim(entry.getName(), ClaimValueConverter.convertObject(entry.getValue()));
				}
			}
			return result;
		}
		// Any other key type is rejected and never yields null.
		throw new IllegalArgumentException("'" + key + "' not supported for " + getClass());
	}
}
