/*
 * Chooses and holds the protocol used to reach a service. create splits an address at its first
 * colon and builds a post or soap protocol from the remainder. get and set keep the current
 * protocol as an interpreter attribute. The base perform does nothing and returns null.
 */
package com.rentatix.service.client.protocol;

import de.obvara.scripting.api.IInterpreter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

import java.net.MalformedURLException;

/**
 * Base class for the protocols used to call a service, selected by the prefix
 * before the first ":".
 */
public class Protocol implements IFunctor {

	private static final Attribute ATTR_PROTOCOL = new Attribute("protocol");

	public static Protocol create(String aService) throws ObjectCreationException {
		int idx = aService.indexOf(":");
		String protocol = aService.substring(0, idx);
		if (protocol.equals("post")) {
			try {
				return new PostProtocol(aService.substring(idx + 1));
			} catch (MalformedURLException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (protocol.equals("soap")) {
			try {
				return new SoapProtocol(aService.substring(idx + 1));
			} catch (MalformedURLException e) {
				throw new ObjectCreationException(e);
			}
		}
		// Any prefix other than "post" or "soap", compared case-sensitively, is rejected.
		throw new ObjectCreationException("protocol '" + protocol + "' unknown");
	}

	public static Protocol get(IInterpreter interpreter) {
		return (Protocol) interpreter.getAttribute(ATTR_PROTOCOL);
	}

	public static void set(IInterpreter interpreter, Protocol aProtocol) {
		interpreter.setAttribute(ATTR_PROTOCOL, aProtocol);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		return null;
	}

}
