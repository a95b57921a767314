/*
 * Filters trust services by type: with no acceptable types added every service passes; otherwise a
 * service passes only when its getType() equals one of the added types.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.IServiceType;
import de.obvara.security.tl.ITSPService;
import de.obvara.security.tl.ITSPServiceSelector;

import java.util.ArrayList;
import java.util.List;

public class TSPServiceSelector implements ITSPServiceSelector {

	private final List<IServiceType> acceptableTrustServices = new ArrayList<IServiceType>();

	@Override
	public boolean accept(ITSPService service) {
		if (!getAcceptableTrustServices().isEmpty()
				&& !getAcceptableTrustServices().contains(service.getType())) {
			return false;
		}
		return true;
	}

	public void addAcceptableTrustService(IServiceType trustService) {
		acceptableTrustServices.add(trustService);
	}

	/**
	 * Returns a copy, so changes to the result do not reach the selector.
	 */
	public List<IServiceType> getAcceptableTrustServices() {
		return new ArrayList<IServiceType>(acceptableTrustServices);
	}

}
