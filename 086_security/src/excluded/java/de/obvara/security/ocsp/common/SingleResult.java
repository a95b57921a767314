/*
 * Wraps one single-response entry of an OCSP response and exposes its certificate status,
 * revocation details, update times and extensions. Extension lookups mirror those in OCSPResponse,
 * and getArchiveCutoff passes this object to CertificateTools.getExtensionValue, so it depends on
 * this class's own getExtensionValue. OCSPResponse.getSingleResult builds instances with the
 * two-argument constructor, which also records the certificate that was matched.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class SingleResult implements IOCSPSingleResult {

	private static final ILogger Log = PACKAGE.Log;

	private final SingleResp impl;

	/**
	 * Set only by the two-argument constructor; the one-argument constructor leaves it null, and
	 * getCertificate then returns null.
	 */
	private IX509Certificate certificate;
	
	public SingleResult(SingleResp impl) {
		this.impl = impl;
	}

	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		this.impl = impl;
		this.certificate = certificate;
	}

	@Override
	public Date getArchiveCutoff() {
		try {
			// A missing extension gives null; IOException or ParseException are logged at WARN and
			// also give null.
			ASN1GeneralizedTime t = ASN1GeneralizedTime.getInstance(CertificateTools.getExtensionValue(this, "1.3.6.1.5.5.7.48.1.6"));
			if(t == null) {
				return null;
			}
			return t.getDate();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (ParseException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	public Set<String> getCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl().getCriticalExtensionOIDs());
	}

	@Override
	public byte[] getExtensionValue(String oidString) {
		try {
			// Returns the DER encoding of the OCTET STRING wrapping the value, or null when
			// absent; encoding errors are rethrown unchecked.
			Extension e = getImpl().getExtension(new ASN1ObjectIdentifier(oidString));
			if(e == null) {
				return null;
			}
			return e.getExtnValue().getEncoded("DER");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public SingleResp getImpl() {
		return impl;
	}

	@Override
	public Date getNextUpdate() {
		return getImpl().getNextUpdate();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl().getNonCriticalExtensionOIDs());
	}

	/**
	 * CRLReason.unspecified is returned both for entries that are not revoked and for revoked
	 * entries without a reason, so this value alone does not tell the two apart.
	 */
	public int getRevocationReason() {
		Object status = getStatusObject();
		if(status instanceof RevokedStatus) {
			RevokedStatus revoked = (RevokedStatus) status;
			if(revoked.hasRevocationReason()) {
				return revoked.getRevocationReason();
			}
		}
		return CRLReason.unspecified;
	}
	
	/**
	 * Null unless the entry is revoked.
	 */
	public Date getRevocationTime() {
		Object status = getStatusObject();
		if(status instanceof RevokedStatus) {
			RevokedStatus revoked = (RevokedStatus) status;
			return revoked.getRevocationTime();
		}
		return null;
	}
	
	/**
	 * Maps the status to an int: 0 for unknown, 2 for revoked, and 1 for anything else, including
	 * a null status.
	 */
	public int getStatus() {
		CertificateStatus status = getImpl().getCertStatus();
		if (status instanceof UnknownStatus) {
			return 0;
		} else if (status instanceof RevokedStatus) {
			return 2;
		} else {
			return 1;
		}
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	@Override
	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	public boolean hasUnsupportedCriticalExtension() {
		@SuppressWarnings("unchecked")
		Set<ASN1ObjectIdentifier> critical = getImpl().getCriticalExtensionOIDs();
		// Every critical extension counts as unsupported: any critical OID gives true, an empty or
		// null set gives false.
		if(critical != null && ! critical.isEmpty()) {
			return true;
		}
		return false;
	}
}
