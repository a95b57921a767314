/*
 * Runs a code exit by treating its source as a service address, building a protocol from the
 * prefix before the first colon and letting that protocol perform the call; an empty source gives
 * null.
 */
package com.rentatix.service.client.codeexit;

import com.rentatix.service.client.protocol.Protocol;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * This handler invokes a service.
 * 
 */
public class ServiceCodeExitHandler extends CommonCodeExitHandler {

	@Override
	public Object perform(CodeExit codeExit, IFunctorCall call)
			throws FunctorException {
		String url = codeExit.getSource();
		if (StringTools.isEmpty(url)) {
			return null;
		}
		try {
			Protocol protocol = Protocol.create(url);
			return protocol.perform(call);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
	}

}
