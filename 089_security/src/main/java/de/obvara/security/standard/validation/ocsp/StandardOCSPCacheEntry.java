/*
 * Holds one cached OCSP response together with its producedAt time and the moment the entry was
 * created.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.tools.date.DateEnvironment;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class StandardOCSPCacheEntry {

	private Date producedAt;

	private BasicOCSPResp responseObject;
	
	/**
	 * Taken from the date environment when the entry is built; cleanUp measures age from it.
	 */
	private final Date creationTime = DateEnvironment.get().now();

	/**
	 * @return the creationTime
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	public Date getProducedAt() {
		return producedAt;
	}

	public BasicOCSPResp getResponseObject() {
		return responseObject;
	}

	public void setProducedAt(Date producedAt) {
		this.producedAt = producedAt;
	}

	public void setResponseObject(BasicOCSPResp responseObject) {
		this.responseObject = responseObject;
		// producedAt is copied from the response so later comparisons read it from the entry; a
		// null response throws a NullPointerException here.
		setProducedAt(responseObject.getProducedAt());
	}

}
