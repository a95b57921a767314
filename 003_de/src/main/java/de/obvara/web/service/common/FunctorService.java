package de.obvara.web.service.common;

import de.obvara.web.service.server.Service;
import de.obvara.web.service.server.ServiceException;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * A service deliverable and its client wrapper.
 * 
 * This is the versatile adapter to functors implemented at runtime.
 */
@WebService
@Deprecated
public interface FunctorService extends Service {

	/**
	 * Exposed as operation "perform"; takes no arguments and is served like performArgs with an
	 * empty argument set.
	 */
	@WebMethod(operationName = "perform")
	public Object perform() throws ServiceException;

	/**
	 * The service functor sees these named arguments plus the entries added by the server side.
	 */
	@WebMethod(operationName = "performArgs")
	public Object performArgs(@WebParam(name = "args") Args args)
			throws ServiceException;

}
