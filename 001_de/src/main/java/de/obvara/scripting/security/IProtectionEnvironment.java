package de.obvara.scripting.security;

/**
 * An environment is itself a policy; its answer combines the policies registered by domain type.
 */
public interface IProtectionEnvironment extends IProtectionDomainPolicy {

	public void registerDomainPolicy(String domainType,
			IProtectionDomainPolicy policy);

	/**
	 * Remove a policy previously registered for the domain type.
	 * 
	 * @param domainType
	 * @param policy
	 */
	public void unregisterDomainPolicy(String domainType,
			IProtectionDomainPolicy policy);

}
