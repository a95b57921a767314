package de.obvara.service.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A server side function call.
 * 
 */
public interface IService extends IAttributeSupport {

	/**
	 * Reserved argument names, each starting with an underscore.
	 */
	public static final String ARG_REQUEST = "_request"; //$NON-NLS-1$

	public static final String ARG_RESPONSE = "_response"; //$NON-NLS-1$

	public static final String ARG_SERVICE = "_service"; //$NON-NLS-1$

	public static final String ARG_CONFIG = "_config"; //$NON-NLS-1$

	public static final String ARG_NAME = "_name"; //$NON-NLS-1$

	public static final String ARG_EXCEPTION = "_exception"; //$NON-NLS-1$

	/**
	 * Undo all actions triggered by managed objects like starting threads, reading
	 * files, connecting to databases, etc. It is guaranteed that this method is
	 * invoked only once.
	 * 
	 * @exception ServiceException
	 */
	public void destroy() throws ServiceException;

	/**
	 * @return The associated {@link IServiceConfig}
	 */
	public IServiceConfig getServiceConfig();

	/**
	 * Perform setup code for this instance. When this method is called, it is
	 * guaranteed that all initialization parameters are set, but it is not
	 * guaranteed that other services in the chain are initialized.
	 * 
	 * @param config
	 * @exception ServiceException
	 */
	public void init(IServiceConfig config) throws ServiceException;

	/**
	 * Do the service invocation.
	 * 
	 * @param serviceRequest
	 * @param serviceResponse
	 * @throws ServiceException
	 */
	public void invoke(IServiceRequest serviceRequest,
			IServiceResponse serviceResponse) throws ServiceException;
}
