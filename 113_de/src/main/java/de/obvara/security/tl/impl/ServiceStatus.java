package de.obvara.security.tl.impl;

import de.obvara.security.tl.IServiceStatus;

import java.util.Date;

/**
 * Implementation of the {@link IServiceStatus} interface. Currently this is
 * just a value object.
 * 
 * 
 */
public class ServiceStatus implements IServiceStatus {

	/**
	 * Both values are fixed at construction.
	 */
	private final String uri;
	private final Date startDate;

	public ServiceStatus(String uri, Date startDate) {
		super();

		this.uri = uri;
		this.startDate = startDate;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public String toString() {
		// Shows only the URI and leaves out the start date.
		return "ServiceStatus " + getUri();
	}

}
