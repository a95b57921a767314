package de.obvara.security.device;

/**
 * Classes that implement IPrincipalSupport can give access to an associated
 * {@link IPrincipal}.
 * 
 * 
 */
public interface IPrincipalSupport {

	/**
	 * @return The associated {@link IPrincipal}
	 */
	public IPrincipal getPrincipal();

}
