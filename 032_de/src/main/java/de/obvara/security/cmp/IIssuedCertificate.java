/*
 * Completed certificate result, exposing the issued certificate, its certificate path, and the
 * reply message and single response they are read from.
 */
package de.obvara.security.cmp;

import de.obvara.asn1.cmp.CertRepMessage;
import de.obvara.security.certificate.IX509Certificate;

import org.bouncycastle.asn1.cmp.CertResponse;

public interface IIssuedCertificate extends ICertificationResult {

	public IX509Certificate getCertificate() throws CMPException;

	public IX509Certificate[] getCertificatePath() throws CMPException;

	public CertRepMessage getCertRepMessage();

	public CertResponse getCertResponse();

}
