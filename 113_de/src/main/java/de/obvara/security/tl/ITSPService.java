package de.obvara.security.tl;

import de.obvara.security.certificate.IServiceType;

import org.etsi.uri._02231.v2.TSPServiceType;

/**
 * A single service of a provider; the identity data comes from IDigitalIdentitySupport.
 */
public interface ITSPService extends IDigitalIdentitySupport {

	/**
	 * The actual service implementation.
	 * 
	 * @return The actual service implementation
	 */
	public TSPServiceType getImpl();

	/**
	 * Display name of the service.
	 */
	public String getName();

	public ITrustServiceProvider getProvider();

	/**
	 * Status to check before trusting the service.
	 */
	public IServiceStatus getStatus();

	/**
	 * The type specifier.
	 * 
	 * @return The type specifier.
	 */
	public IServiceType getType();

}
