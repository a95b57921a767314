/*
 * Maps access-type strings to remote accessors and is prefilled with HTTP and LDAP accessors by
 * init during construction. A lookup uses the access info's type as an exact key, so an
 * unregistered type gives null. Registering an existing type replaces its accessor.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IRemoteAccessorRegistry;
import de.obvara.security.crl.remote.RemoteAccessorHTTP;
import de.obvara.security.crl.remote.RemoteAccessorLDAP;

import java.util.HashMap;
import java.util.Map;

public class DefaultRemoteAccessorRegistry implements IRemoteAccessorRegistry {

	private Map accessors;

	public DefaultRemoteAccessorRegistry() {
		super();
		init();
	}

	/**
	 * Replaces the whole map, so calling it again discards any accessors registered since.
	 */
	protected void init() {
		accessors = new HashMap();
		registerAccessor("HTTP", new RemoteAccessorHTTP());
		registerAccessor("LDAP", new RemoteAccessorLDAP());
	}

	@Override
	public IRemoteAccessor lookupAccessor(IRemoteAccessInfo accessInfo) {
		return (IRemoteAccessor) accessors.get(accessInfo.getType());
	}

	@Override
	public void registerAccessor(String type, IRemoteAccessor accessor) {
		accessors.put(type, accessor);
	}
}
