package de.obvara.security.certificate;

/**
 * The service type info of a trust service.
 * 
 */
public interface IServiceType {

	/**
	 * @return The URI identifying the service type.
	 */
	public String getUri();

	/**
	 * @return True if the service is a qualified service.
	 */
	public boolean isQualified();

	/**
	 * @return True if the service is trusted.
	 */
	public boolean isTrusted();

	/**
	 * @return True if no details regarding the service are available.
	 */
	public boolean isUnspecified();

}
