/*
 * Lets a service selector act as a Predicate: test() delegates to accept(), so a selector can be
 * passed directly to Stream.filter.
 */
package de.obvara.security.tl;

import java.util.function.Predicate;

public interface ITSPServiceSelector extends Predicate<ITSPService> {

	public boolean accept(ITSPService service);

	@Override
	default boolean test(ITSPService service) {
		return accept(service);
	}

}
