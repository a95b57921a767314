/*
 * Base for IX509CRL implementations that base equality and hashing on the encoded bytes a subclass
 * supplies through basicGetEncoded. Each getEncoded call caches the encoding's length and a
 * positional hash. equals uses these as a quick mismatch check before comparing the full bytes.
 * Instances also carry an attribute map and the provider that delivered them.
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

	private final AttributeMap attributes;

	/**
	 * -1 means not yet computed. A real hash of -1 is treated the same way and gets recomputed.
	 */
	private int hashCode;

	private int length;

	private ICRLProvider crlProvider;

	protected CommonX509CRL() {
		super();
		this.attributes = new AttributeMap();
		this.hashCode = -1;
		this.length = -1;
	}

	protected abstract byte[] basicGetEncoded() throws CRLException;

	/**
	 * Weighted sum of the signed bytes by position, starting at index 1 so byte 0 is ignored. For
	 * {5, 2, 3} the result is 2*1 + 3*2 = 8. Arrays of length 0 or 1 give 0, and large sums wrap.
	 */
	protected int calcHashCode(byte[] data) {
		int retval = 0;
		for (int i = 1; i < data.length; i++) {
			retval += data[i] * i;
		}
		return retval;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof IX509CRL)) {
			return false;
		}
		IX509CRL otherCrl = (IX509CRL) other;
		try {
			// A shortcut to false applies only when both sides have a known length or hash that
			// differ. Otherwise the full encodings are compared, and an encoding failure on either
			// side gives false.
			if (other instanceof CommonX509CRL) {
				int otherLength = ((CommonX509CRL) otherCrl).length;
				if (this.length != -1 && otherLength != -1
						&& this.length != otherLength) {
					return false;
				}
				int otherHash = ((CommonX509CRL) otherCrl).hashCode;
				if (this.hashCode != -1 && otherHash != -1
						&& this.hashCode != otherHash) {
					return false;
				}
			}
			byte[] thisCRL = getEncoded();
			byte[] otherCRL = ((IX509CRL) other).getEncoded();
			return Arrays.equals(thisCRL, otherCRL);
		} catch (CRLException e) {
			return false;
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Set<X500Principal> getCertificateIssuers() throws CRLException {
		Set<X500Principal> result = new HashSet<X500Principal>();

		// add the issuer of the CRL itself
		result.add(getIssuerX500Principal());

		Set revoked = getRevokedCertificates();
		if (revoked == null) {
			return result;
		}
		for (Iterator i = revoked.iterator(); i.hasNext();) {
			if (Thread.currentThread().isInterrupted())
				return Collections.emptySet();
			X509CRLEntry entry = (X509CRLEntry) i.next();
			X500Principal issuer = entry.getCertificateIssuer();
			if (issuer != null) {
				result.add(issuer);
			}
		}
		return result;
	}

	@Override
	public ICRLProvider getCRLProvider() {
		return crlProvider;
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		byte[] result = basicGetEncoded();
		this.length = result.length;
		this.hashCode = calcHashCode(result);
		return result;
	}

	@Override
	public int hashCode() {
		// The hash is computed on first use through getEncoded; if encoding fails, it stays -1.
		if (hashCode == -1) {
			try {
				getEncoded();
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
	public Object setAttribute(Object key, Object o) {
		return attributes.put(key, o);
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

}
