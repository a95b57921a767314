/*
 * Wraps one Bouncy Castle SingleResp and exposes it as an IOCSPSingleResult, reading times, status
 * and extensions from the wrapped entry. Status objects are mapped to the interface constants, and
 * revocation details are reported only for revoked entries. The certificate is known only when the
 * two-argument constructor supplies it, as OCSPResponse.getSingleResult does; otherwise
 * getCertificate returns null.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleResult implements IOCSPSingleResult {

	private static final Logger Log = LoggerFactory.getLogger(SingleResult.class);

	private final SingleResp impl;

	private IX509Certificate certificate;

	public SingleResult(SingleResp impl) {
		this.impl = impl;
	}

	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		this.impl = impl;
		this.certificate = certificate;
	}

	/**
	 * Uses the same archive-cutoff decoding as OCSPResponse, but applied to this entry's
	 * extensions. Failures are logged and yield null.
	 */
	@Override
	public Date getArchiveCutoff() {
		try {
			ASN1Primitive derCutoff = CertificateTools.getExtensionValue(this, "1.3.6.1.5.5.7.48.1.6");
			ASN1GeneralizedTime cutoff = ASN1GeneralizedTime
					.getInstance(derCutoff);
			if (cutoff == null) {
				return null;
			}
			return cutoff.getDate();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
		} catch (ParseException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl()
				.getCriticalExtensionOIDs());
	}

	/**
	 * Returns the DER encoding of the extension's OCTET STRING value, or null when the extension
	 * is absent. IO failures are rethrown via ExceptionTools.wrap.
	 */
	@Override
	public byte[] getExtensionValue(String oid) {
		try {
			Extension extension = getImpl().getExtension(
					new ASN1ObjectIdentifier(oid));
			if (extension == null) {
				return null;
			}
			return extension.getExtnValue().getEncoded("DER");
		} catch (IOException e) {
			throw ExceptionTools.wrap(e);
		}
	}

	public SingleResp getImpl() {
		return impl;
	}

	@Override
	public Date getNextUpdate() {
		return getImpl().getNextUpdate();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl()
				.getNonCriticalExtensionOIDs());
	}

	/**
	 * Returns 0 for entries that are not revoked or that carry no reason. This cannot be told
	 * apart from a revoked entry with reason code 0.
	 */
	@Override
	public int getRevocationReason() {
		Object resObj = getStatusObject();
		if (resObj instanceof RevokedStatus) {
			RevokedStatus revS = (RevokedStatus) resObj;
			if (revS.hasRevocationReason()) {
				return revS.getRevocationReason();
			}
		}
		return 0;
	}

	/**
	 * Null unless the entry's status object is a RevokedStatus.
	 */
	@Override
	public Date getRevocationTime() {
		Object resObj = getStatusObject();
		if (resObj instanceof RevokedStatus) {
			RevokedStatus revS = (RevokedStatus) resObj;
			return revS.getRevocationTime();
		}
		return null;
	}

	/**
	 * Unknown maps to STATUS_UNKNOWN and revoked maps to STATUS_REVOKED. Every other status
	 * object, including null, counts as STATUS_GOOD.
	 */
	@Override
	public int getStatus() {
		Object status = getImpl().getCertStatus();
		if (status instanceof UnknownStatus) {
			return STATUS_UNKNOWN;
		}
		if (status instanceof RevokedStatus) {
			return STATUS_REVOKED;
		}
		return STATUS_GOOD;
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	@Override
	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	/**
	 * True whenever this entry has any critical extension, because none are treated as supported.
	 */
	@Override
	public boolean hasUnsupportedCriticalExtension() {
		Set extns = getImpl().getCriticalExtensionOIDs();
		return extns != null && !extns.isEmpty();
	}

}
