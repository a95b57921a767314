package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IServiceType;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple implementation for {@link IServiceTypeSelector} to setup a filter
 * with a known collection of {@link IServiceType} instances.
 * 
 */
public class SimpleServiceTypeSelector implements IServiceTypeSelector {

	/**
	 * Create a simple service type selector.
	 * 
	 * @param serviceTypes
	 *            the list of service types to set
	 * 
	 * @see IServiceType
	 */
	public static IServiceTypeSelector create(IServiceType... serviceTypes) {
		// Types go into a set, so duplicates given to create collapse to one entry.
		SimpleServiceTypeSelector selector = new SimpleServiceTypeSelector();
		for (IServiceType type : serviceTypes) {
			selector.getServiceTypes().add(type);
		}
		return selector;
	}

	private final Set<IServiceType> serviceTypes;

	protected SimpleServiceTypeSelector() {
		super();
		serviceTypes = new HashSet<IServiceType>();
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.security.certificate.filter.IServiceTypeSelector#
	 * getServiceTypes()
	 */
	@Override
	public Set<IServiceType> getServiceTypes() {
		// Returns the live set; changes by callers affect later checks.
		return serviceTypes;
	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.security.certificate.filter.IServiceTypeSelector#
	 * isQualifiedOnly()
	 */
	@Override
	public boolean isQualifiedOnly() {
		// An empty selection is not "qualified only", even though no type fails the check.
		if (serviceTypes.isEmpty()) {
			return false;
		}
		for (IServiceType type : serviceTypes) {
			if (!type.isQualified()) {
				return false;
			}
		}
		return true;

	}

	/*
	 * (non-Javadoc)
	 * @see de.obvara.security.certificate.filter.IServiceTypeSelector#
	 * isTrustedOnly()
	 */
	@Override
	public boolean isTrustedOnly() {
		// An empty selection is not "trusted only", even though no type fails the check.
		if (serviceTypes.isEmpty()) {
			return false;
		}
		for (IServiceType type : serviceTypes) {
			if (!type.isTrusted()) {
				return false;
			}
		}
		return true;
	}

}
