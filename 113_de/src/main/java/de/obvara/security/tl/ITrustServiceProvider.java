package de.obvara.security.tl;

import java.util.List;
import java.util.stream.Stream;

import org.etsi.uri._02231.v2.TSPType;

/**
 * One provider entry of a trusted list, giving access to its services.
 */
public interface ITrustServiceProvider {

	/**
	 * The actual provider implementation.
	 * 
	 * @return The actual provider implementation.
	 */
	public TSPType getImpl();

	/**
	 * Registered name of the provider.
	 */
	public String getName();

	/**
	 * All services of the provider, before any selector is applied.
	 */
	public List<ITSPService> getServices();

	/**
	 * Name the provider trades under, which may differ from getName.
	 */
	public String getTradeName();

	/**
	 * The trusted list providing this trusted service provider.
	 * 
	 * @return The utilized trusted list
	 */
	public ITrustedList getTrustedList();

	/**
	 * Lookup all services matching the criteria provided by <code>selector</code>.
	 * 
	 * @param selector
	 *            The selector defining what services will be returned.
	 * @return All services matching the selection criteria.
	 */
	public Stream<ITSPService> lookupServices(ITSPServiceSelector selector);
}
