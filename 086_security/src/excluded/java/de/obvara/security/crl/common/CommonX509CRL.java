/*
 * Base class for X.509 CRL wrappers. Subclasses supply the raw encoding through basicGetEncoded.
 * getEncoded caches that encoding's length and a weighted byte-sum hash, so equals and hashCode
 * can reject mismatches cheaply before comparing whole encodings. The class also holds an
 * attribute map and an optional provider reference. It gathers the issuer principals named by the
 * revoked entries.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public abstract class CommonX509CRL implements IX509CRL, IAttributeSupport {

	private final AttributeMap attributes = new AttributeMap();

	/**
	 * -1 means not yet computed. getEncoded sets it, and equals uses it together with length as a
	 * cheap pre-check.
	 */
	private int hashCode = -1;

	/**
	 * Byte length of the last encoding, or -1 until getEncoded has run.
	 */
	private int length = -1;

	/**
	 * The optional {@link ICRLProvider} allocated to this CRL instance.
	 */
	private ICRLProvider crlProvider;

	/**
	 * Constructor.
	 */
	protected CommonX509CRL() {
		super();
	}

	/**
	 * Must return the full encoding of the CRL. getEncoded wraps this call to refresh the cached
	 * length and hash.
	 */
	protected abstract byte[] basicGetEncoded() throws CRLException;

	/**
	 * Sums each signed byte times its index, starting at index 1, so the first byte carries no
	 * weight. For {5, 2, -3}: 2*1 + (-3)*2 = -4.
	 */
	protected int calcHashCode(byte[] bytes) {
		int hashCode = 0;
		for (int i = 1; i < bytes.length; i++) {
			hashCode += bytes[i] * i;
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof IX509CRL)) {
			return false;
		}
		try {
			// Cached length and hash are compared only when both sides have already computed them.
			// Any difference means the encodings cannot match; otherwise the full byte comparison
			// below decides.
			if (other instanceof CommonX509CRL) {
				CommonX509CRL c = (CommonX509CRL) other;
				int encodingLength = c.length;
				if (length != -1 && encodingLength != -1) {
					if (length != encodingLength)
						return false;
				}
				int encodingHashCode = c.hashCode;
				if (hashCode != -1 && encodingHashCode != -1) {
					if (hashCode != encodingHashCode)
						return false;
				}
			}
			byte[] encoded = getEncoded();
			byte[] otherEncoded = ((IX509CRL) other).getEncoded();
			return Arrays.equals(encoded, otherEncoded);
		} catch (CRLException e) {
			// An encoding failure on either side counts as not equal.
			return false;
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Set<X500Principal> getCertificateIssuers() throws CRLException {
		// The CRL issuer is always included, even when the CRL has no entries.
		Set<X500Principal> issuers = new HashSet<>();
		issuers.add(getIssuerX500Principal());
		Set<? extends X509CRLEntry> revokedCertificates = getRevokedCertificates();
		if (revokedCertificates == null) {
			return issuers;
		}
		for (X509CRLEntry revokedCertificate : revokedCertificates) {
			if (Thread.currentThread().isInterrupted()) {
				// stop early when the current thread was interrupted
				return Collections.emptySet();
			}
			// Entries that carry no issuer of their own add nothing to the set.
			X500Principal certificateIssuer = revokedCertificate
					.getCertificateIssuer();
			if (certificateIssuer != null) {
				issuers.add(certificateIssuer);
			}
		}
		return issuers;
	}

	@Override
	public ICRLProvider getCRLProvider() {
		return crlProvider;
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		// Each call encodes afresh and overwrites the cached length and hash, which equals and
		// hashCode rely on.
		byte[] encoded = basicGetEncoded();
		this.length = encoded.length;
		this.hashCode = calcHashCode(encoded);
		return encoded;
	}

	@Override
	public int hashCode() {
		// If encoding fails, the field stays -1 and -1 is returned.
		if (hashCode == -1) {
			try {
				getEncoded(); // force calculation of hash code
			} catch (CRLException e) {
				// ignore
			}
		}
		return hashCode;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	/**
	 * @param crlProvider
	 *            the crlProvider to set
	 */
	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

}
