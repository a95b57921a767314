package de.obvara.security.crl;

/**
 * Describes where and how a CRL is fetched from a remote location.
 */
public interface IRemoteAccessInfo {

	/**
	 * The access type, used to find the {@link IRemoteAccessor} ("HTTP", "LDAP").
	 * 
	 * @return The access type
	 */
	public String getType();

}
