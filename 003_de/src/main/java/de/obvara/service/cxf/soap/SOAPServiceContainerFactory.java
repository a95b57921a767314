/*
 * Factory that ignores its arguments and returns a new SOAPServiceContainer on every call.
 */
package de.obvara.service.cxf.soap;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

public class SOAPServiceContainerFactory extends CommonServiceContainerFactory {

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args) {
		return new SOAPServiceContainer();
	}	
}
