package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRLSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The plain {@link IX509CRLSelector}, filled by setters.
 */
public class X509CRLSelector implements IX509CRLSelector {

	private IX509Certificate certificateChecking;

	private Date dateAndTime;

	/**
	 * Null means any issuer; it stays null until an issuer is added, so a new selector accepts
	 * all.
	 */
	private Collection<X500Principal> issuers;

	public X509CRLSelector() {
		super();
	}

	/**
	 * Add an accepted CRL issuer; null is ignored.
	 */
	public void addIssuer(X500Principal issuer) {
		// Ignoring null keeps a selector for any issuer from turning into one with a list.
		if (issuer == null) {
			return;
		}
		if (issuers == null) {
			issuers = new ArrayList<X500Principal>();
		}
		issuers.add(issuer);
	}

	@Override
	public IX509Certificate getCertificateChecking() {
		return certificateChecking;
	}

	@Override
	public Date getDateAndTime() {
		return dateAndTime;
	}

	@Override
	public Collection<X500Principal> getIssuers() {
		return issuers;
	}

	public void setCertificateChecking(IX509Certificate certificateChecking) {
		this.certificateChecking = certificateChecking;
	}

	public void setDateAndTime(Date dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public void setIssuers(Collection<X500Principal> issuers) {
		// Copied so later changes to the caller's collection have no effect; null restores any
		// issuer.
		this.issuers = issuers == null ? null : new ArrayList<X500Principal>(issuers);
	}

}
