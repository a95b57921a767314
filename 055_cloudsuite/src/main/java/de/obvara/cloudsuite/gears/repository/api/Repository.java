/*
 * Static access point that returns the IRepository registered with the ServiceLocator. The private
 * constructor prevents instances.
 */
package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

@SingletonProvider
public final class Repository {

	public static IRepository get() {
		return ServiceLocator.get().get(IRepository.class);
	}

	private Repository() {
	}

}
