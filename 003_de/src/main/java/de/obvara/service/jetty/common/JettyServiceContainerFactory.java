/*
 * Plugs into the common container factory as its creation step: every call returns a new
 * JettyServiceContainer and ignores the args.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

public class JettyServiceContainerFactory extends
		CommonServiceContainerFactory {

	public JettyServiceContainerFactory() {
	}

	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs args) {
		return new JettyServiceContainer();
	}

}
