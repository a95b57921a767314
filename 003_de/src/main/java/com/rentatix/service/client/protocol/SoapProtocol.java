/*
 * Declares a SOAP protocol that reuses the HTTP address handling of its base; its perform sends
 * nothing and returns null.
 */
package com.rentatix.service.client.protocol;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

import java.net.MalformedURLException;

public class SoapProtocol extends HttpProtocol {

	public SoapProtocol(String aService) throws MalformedURLException {
		super(aService);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		return null;
	}

}
