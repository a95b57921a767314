package de.obvara.web.service.server.base;

/**
 * This interface describes a single web service and information about its
 * hosting.
 */
public interface IWSService {

	/**
	 * @return The optional service description.
	 */
	public String getDescription();

	/**
	 * @return The (relative) endpoint url.
	 */
	public String getEndpointUrl();

	/**
	 * @return The service name.
	 */
	public String getName();

	/**
	 * @return The real service implementation object
	 */
	public Object getServiceImpl();

	/**
	 * @return The (relative) WSDL url.
	 */
	public String getWsdlUrl();

}
