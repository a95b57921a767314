package com.rentatix.api.webservice.impl;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.IArgs;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.common.Args;
import de.obvara.web.service.common.Locator;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.server.converter.SoapResult;
import de.obvara.web.service.server.converter.SoapResultFromArgsConverter;
import de.obvara.web.service.server.converter.SoapResultFromLocatorConverter;
import de.obvara.web.service.server.converter.SoapResultFromLocatorSupportConverter;
import de.obvara.web.service.server.converter.SoapResultFromObjectConverter;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * The SOAP endpoint of a service of a service container: the operation "call" (a service name)
 * and "callArgs" (a service name and its arguments) hand the call to the container service, as
 * the XML-RPC servlet does, and return its result converted to {@link SoapResult}.
 */
@WebService(serviceName = "CallService")
@XmlSeeAlso({ Map.class, Locator.class, Args.class })
public class CallServiceServiceInvoker extends ServiceInvoker {

	static {
		// the results of the services are handed to SOAP through these converters
		ConverterRegistry.get().registerConverter(new SoapResultFromObjectConverter());
		// These registrations run once, when the class is loaded, before any result is converted.
		ConverterRegistry.get().registerConverter(new SoapResultFromArgsConverter());
		ConverterRegistry.get().registerConverter(new SoapResultFromLocatorConverter());
		ConverterRegistry.get().registerConverter(new SoapResultFromLocatorSupportConverter());
	}

	public CallServiceServiceInvoker() {
		super();
	}

	@WebMethod(operationName = "call")
	public Object call(@WebParam(name = "name") String name) throws ServiceException {
		// "call" is "callArgs" with empty args.
		return callArgs(name, new Args());
	}

	@WebMethod(operationName = "callArgs")
	public Object callArgs(@WebParam(name = "name") String name, @WebParam(name = "args") Args args)
			throws ServiceException {
		IServiceContainerService service = getServiceContainerService();
		// A missing args element becomes empty args, so the service never sees null.
		IArgs serviceArgs = args == null ? new Args() : args;
		try {
			IServiceContainerServiceRequest serviceRequest = service.createServiceRequest(name, serviceArgs, null);
			IServiceContainerServiceResponse serviceResponse = service.createServiceResponse();
			// The call goes through the decorated service, not the plain one.
			service.getDecoratedService().invoke(serviceRequest.getServiceRequest(),
					serviceResponse.getServiceResponse());
			// The result passes through the converters registered above; a failed conversion is
			// answered as a ServiceException.
			return ConverterRegistry.get().convert(serviceResponse.getServiceResponse().getValue(), SoapResult.class);
		} catch (de.obvara.service.api.ServiceException e) {
			// the cause of the service exception is what went wrong
			Throwable cause = e.getCause() == null ? e : e.getCause();
			// Every failure uses code 0; String.valueOf turns a null message into the text "null".
			throw new ServiceException(0, String.valueOf(cause.getMessage()), cause);
		} catch (ConversionException e) {
			throw new ServiceException(0, e.getMessage(), e);
		}
	}

}
