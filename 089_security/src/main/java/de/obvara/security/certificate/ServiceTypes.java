/*
 * Keeps a static map from service type URI to IServiceType and defines five predefined types, each
 * built as a SimpleServiceType with two boolean flags. registerServiceType stores a type under its
 * getUri() value, and lookupServiceType reads it back. The predefined constants are not put into
 * the map in this class, so lookupServiceType finds them only after they have been registered.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.common.SimpleServiceType;

import java.util.HashMap;
import java.util.Map;

/**
 * a registry for service types, standard implementations of a number of service
 * types
 * 
 */
public class ServiceTypes {

	private static final Map<String, IServiceType> serviceTypes = new HashMap<String, IServiceType>();

	public static final String URI_UNTRUSTED = "http://uri.obvara.de/TrstSvc/Svctype/untrusted";

	public static final String URI_TRUSTED = "http://uri.obvara.de/TrstSvc/Svctype/trusted";

	public static final String URI_TRUSTEDLIST = "http://uri.obvara.de/TrstSvc/Svctype/trustedlist";

	public static final String URI_QUALIFIED_SIGNATURE = "http://uri.obvara.de/TrstSvc/Svctype/qualifiedsignature";

	public static final String URI_QUALIFIED_TIMESTAMP = "http://uri.obvara.de/TrstSvc/Svctype/qualifiedtimestamp";

	public static final IServiceType ST_QUALIFIED_SIGNATURE = new SimpleServiceType(
			URI_QUALIFIED_SIGNATURE, true, true);

	public static final IServiceType ST_QUALIFIED_TIMESTAMP = new SimpleServiceType(
			URI_QUALIFIED_TIMESTAMP, true, true);

	public static final IServiceType ST_TRUSTEDLIST = new SimpleServiceType(
			URI_TRUSTEDLIST, true, true);

	public static final IServiceType ST_UNTRUSTED = new SimpleServiceType(
			URI_UNTRUSTED, false, false);

	public static final IServiceType ST_TRUSTED = new SimpleServiceType(
			URI_TRUSTED, true, false);

	/**
	 * Returns null when no type has been registered under id.
	 */
	public static IServiceType lookupServiceType(String id) {
		return serviceTypes.get(id);
	}

	/**
	 * The key is type.getUri(), so a later type with the same URI replaces the earlier one, and a
	 * null type throws NullPointerException.
	 */
	public static void registerServiceType(IServiceType type) {
		serviceTypes.put(type.getUri(), type);
	}

	private ServiceTypes() {

	}
}
