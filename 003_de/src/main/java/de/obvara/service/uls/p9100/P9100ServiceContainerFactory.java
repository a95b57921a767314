/*
 * Builds a fresh P9100ServiceContainer each time the common factory asks for an instance; the
 * configuration arguments are ignored.
 */
package de.obvara.service.uls.p9100;

import de.obvara.service.container.CommonServiceContainerFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.tools.functor.IArgs;

public class P9100ServiceContainerFactory extends CommonServiceContainerFactory {
	@Override
	protected IServiceContainerContainer basicCreateInstance(IArgs configuration) {
		return new P9100ServiceContainer();
	}
}
