package de.obvara.security.cmp;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;

/**
 * Client side of CMP: request or initialize a certificate, poll a pending request, confirm an
 * issued certificate and revoke one. Each call takes its connection explicitly, so one client can
 * work against several servers, and connection lifecycle stays with the caller.
 */
public interface ICMPClient {

	/**
	 * Confirm a previously created certificate.
	 * 
	 * @param certificate
	 *            A certificate obtained from a previous
	 *            {@link #requestCertificate(CertificateSigningRequest, IPOPCreator, ICMPConnection)}
	 *            Request
	 * @param altCertificate
	 *            An additional alternative certificate if available and
	 *            necessary
	 * @param connection
	 *            The {@link ICMPConnection} used for this request
	 * @throws CMPException
	 */
	public void confirm(IIssuedCertificate certificate,
			IX509Certificate altCertificate, ICMPConnection connection)
			throws CMPException;

	/**
	 * Create a {@link CertificateSigningRequest} on a server and return it as
	 * {@link ICertificationResult}.
	 * <p>
	 * The result may contain either a server-side generated key-pair or a
	 * passed in public part the client created itself (this case is indicated
	 * by return value.
	 * 
	 * @param csr
	 *            The {@link CertificateSigningRequest} to be handled
	 * @param popCreator
	 *            The {@link IPOPCreator} to create a POP (proof of possession)
	 * @param connection
	 *            The {@link ICMPConnection} used for this request
	 * @return The certificate result
	 * @throws CMPException
	 * @throws IOException
	 */
	public ICertificationResult initializeCertificate(
			CertificateSigningRequest csr, IPOPCreator popCreator,
			ICMPConnection connection) throws CMPException, IOException;

	/**
	 * Poll the status of a previously triggered certificate creation.
	 * 
	 * @param pending
	 *            An {@link IPendingCertificate} obtained from a previous
	 *            {@link #requestCertificate(CertificateSigningRequest, IPOPCreator, ICMPConnection)}
	 *            Request
	 * @param connection
	 *            The {@link ICMPConnection} used for this request
	 * @return The current {@link ICertificationResult}
	 * @throws CMPException
	 */
	public ICertificationResult poll(IPendingCertificate pending,
			ICMPConnection connection) throws CMPException;

	/**
	 * Request the creation of a new certificate.
	 * <p>
	 * The result may contain either the issued certificate or a pending
	 * certificate request container.
	 * 
	 * @param csr
	 *            The CertificateSigningRequest to be processed.
	 * @param popCreator
	 *            The {@link IPOPCreator} to create a POP (proof of possession)
	 * @param connection
	 *            The {@link ICMPConnection} used for this request
	 * @return The certificate request result
	 * @throws CMPException
	 * @throws IOException
	 */
	public ICertificationResult requestCertificate(
			CertificateSigningRequest csr, IPOPCreator popCreator,
			ICMPConnection connection) throws CMPException, IOException;

	/**
	 * Sends the revocation described by crr over the given connection. Server rejections surface
	 * as CMPException, transport failures as IOException.
	 */
	public void revokeCertificate(CertificateRevocationRequest crr,
			ICMPConnection connection) throws CMPException, IOException;

}
