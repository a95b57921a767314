/*
 * Builds a fresh HTTPServiceContainer each time the common factory asks for an instance; the
 * configuration arguments are not consulted here.
 */
package de.obvara.service.uls.http;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

public class HTTPServiceContainerFactory extends CommonServiceContainerFactory {
	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs configuration) {
		return new HTTPServiceContainer();
	}
}
