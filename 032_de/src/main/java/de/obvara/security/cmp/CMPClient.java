/*
 * Implements a CMP (Certificate Management Protocol) client that builds PKIMessages for initial
 * and ordinary certificate requests, polling, confirmation and revocation, sends them through a
 * caller-supplied ICMPConnection, and checks every reply before reading its body. Each exchange
 * shares one CMPSession, which carries the sender nonce, the recipient nonce learned from the last
 * reply and the transaction ID. createPKIMessage writes these into outgoing headers, and
 * processCMPResponse checks and updates them on the way back. Outgoing protection comes from the
 * current IPKIMessageBuilder, which setMessageSigner or setPBMInfo replaces. Incoming protection
 * is checked by verifyPMB or verifySignature, chosen by the reply's protection algorithm. A
 * request answered with WAITING yields a pending result, and the session on that result must be
 * passed on to poll and later to confirm.
 */
package de.obvara.security.cmp;

import de.obvara.asn1.cmp.CertRepMessage;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PBMParameter;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.PollRepContent;
import org.bouncycastle.asn1.cmp.PollReqContent;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A CMP client.
 * 
 */
public class CMPClient implements ICMPClient, IAttributeSupport {

	/**
	 * Package logger, used here only to report extra certificates that fail to parse and poll
	 * reasons at DEBUG level.
	 */
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Computes a password-based MAC as the PBMParameter describes. The secret and the salt are
	 * joined, hashed iteration-count times with the one-way function, and the result is used as
	 * the key for the MAC algorithm named by the parameter. For example, a 4-byte secret and an
	 * 8-byte salt give a 12-byte buffer. With three iterations the key is
	 * digest(digest(digest(buffer))). Any GeneralSecurityException from digesting or the MAC is
	 * rethrown as a CMPException.
	 */
	static protected byte[] calculateMac(byte[] data, PBMParameter pbm,
			byte[] secret) throws CMPException {
		byte[] salt = pbm.getSalt().getOctets();
		// The count comes straight from the reply's parameters. A count of zero or less skips the
		// loop, so the key is then the raw secret followed by the salt.
		int iterations = pbm.getIterationCount().getValue().intValue();
		String macOID = pbm.getMac().getAlgorithm().getId();
		String digestOID = pbm.getOwf().getAlgorithm().getId();
		// Maps the one-way-function OID to the hash name that DigestTools accepts for creating a
		// digester.
		String algName = SignatureAlgorithm.getHashAlgorithmName(digestOID);
		try {
			// Secret first, then salt, in one buffer. The order matters because the peer derives
			// the same key and any other order gives a different MAC.
			byte[] bytes = new byte[secret.length + salt.length];
			System.arraycopy(secret, 0, bytes, 0, secret.length);
			System.arraycopy(salt, 0, bytes, secret.length, salt.length);
			IDigester md = DigestTools.createDigester(algName);
			// Each round replaces the buffer with the digest of the previous one, so the final key
			// length equals the hash output length.
			for (int i = 0; i < iterations; i++) {
				bytes = md.digest(bytes).getBytes();
			}
			// The MAC is looked up by its OID string in the Bouncy Castle provider ("BC"), and the
			// same OID string names the key algorithm of the SecretKeySpec.
			Mac mac = Mac.getInstance(macOID, "BC");
			mac.init(new SecretKeySpec(bytes, macOID));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		}
	}

	/**
	 * Backing store for the IAttributeSupport methods. None of the CMP logic in this class reads
	 * it.
	 */
	private final AttributeMap attributes = new AttributeMap();

	/**
	 * The sender name of the message
	 * 
	 */
	private String senderName;

	/**
	 * The recipient key id string for the message
	 * 
	 */
	private String recipientKeyId;

	/**
	 * The recipient name of the message
	 * 
	 */
	private String recipientName;

	/**
	 * Secrets for MAC protected messages.
	 * 
	 */
	private String sharedSecret;

	/**
	 * Certificate of Certification Authority to verify the signature of the
	 * response message.
	 * 
	 */
	private IX509PublicKeyCertificate caCertificate;

	/**
	 * Starts as None, so confirm sends no message unless a caller selects CertConfirm or
	 * PKIConfirm.
	 */
	private CertificateConfirmationStyle certificateConfirmationStyle = CertificateConfirmationStyle.None;

	/**
	 * Message builder to use.
	 * 
	 */
	private IPKIMessageBuilder messageBuilder;

	/**
	 * Starts with an unprotected message builder until setMessageSigner or setPBMInfo installs a
	 * protecting one.
	 */
	public CMPClient() {
		super();
		messageBuilder = new UnprotectedPKIMessageBuilder();
	}

	/**
	 * Certificate request. The request results in an issued or a pending
	 * certificate.
	 * 
	 * @param certificateSigningRequest
	 * @param bodyTag
	 * @param creator
	 * @param connection
	 * @return the requested certificate
	 * @throws CMPException
	 * @throws IOException
	 */
	protected ICertificationResult basicRequestCertificate(
			CertificateSigningRequest certificateSigningRequest, int bodyTag,
			IPOPCreator creator, ICMPConnection connection)
			throws CMPException, IOException {
		// Only one request goes into each message, so its id is 0. The same value is used to pick
		// and check the CertResponse, and it is stored in the result for a later poll or confirm.
		int certReqId = 0;
		// Each request starts its own session. The same object is handed to the returned result so
		// that poll and confirm continue the same transaction with the same nonces and transaction
		// ID.
		CMPSession session = new CMPSession();
		GeneralName senderName = null;
		GeneralName recipientName = null;

		// Configured names take precedence over the fallbacks below. Only null counts as unset
		// here, unlike createName, which also treats an empty string as unset.
		if (getSenderName() != null) {
			senderName = new GeneralName(new X500Name(getSenderName()));
		}
		if (getRecipientName() != null) {
			recipientName = new GeneralName(new X500Name(getRecipientName()));
		}

		// if not specified use certificaterequest
		if (senderName == null) {
			// Without a configured sender, the subject DN of the signing request names the sender.
			senderName = new GeneralName(new X500Name(certificateSigningRequest
					.getSubjectDN()));
		}
		// CA does not need to know the recipient
		if (recipientName == null) {
			// A placeholder recipient is used because the header builder needs a recipient name
			// even when the CA is not named.
			recipientName = new GeneralName(new X500Name("CN=Any"));
		}

		CertRepMessage certRepMessage;
		CertReqMsg certReqMsg;
		CertRequest certReq;
		// The CertRequest is built first because the proof-of-possession creator works on that
		// finished request when createCertReqMsg runs.
		certReq = createCertReq(certificateSigningRequest, certReqId, session);
		certReqMsg = createCertReqMsg(certReq, certificateSigningRequest,
				creator);
		CertReqMessages certReqMessage = new CertReqMessages(certReqMsg);
		PKIMessage requestMessage = createPKIMessage(certReqMessage, bodyTag,
				senderName, recipientName, session);

		// The reply goes through the generic header, nonce and protection checks before its body
		// is read. An error body makes processCMPResponse throw a CMPServerException.
		PKIMessage responseMessage = connection.send(requestMessage);
		if (!processCMPResponse(responseMessage, session, false)) {
			throw new CMPException("Invalid certificate response message.");
		}
		// The reply type is expected to be the request type plus one. For example, TYPE_INIT_REQ
		// (0) expects TYPE_INIT_REP (1), and TYPE_CERT_REQ (2) expects TYPE_CERT_REP (3).
		certRepMessage = getCertRepMessage(responseMessage, bodyTag + 1);
		CertResponse certResp = getCertResponse(certRepMessage, certReqId);

		// received message for our request?
		PKIStatusInfo status = certResp.getStatus();
		if (status == null) {
			throw new CMPException("No PKIStatusInfo for certificate received.");
		}
		// GRANTED and GRANTED_WITH_MODS both count as issued, and WAITING becomes a pending
		// result. Every other status, such as a rejection, raises a CMPException.
		switch (status.getStatus().intValue()) {
		case PKIStatus.GRANTED:
		case PKIStatus.GRANTED_WITH_MODS: {
			// Keeps the response, the whole reply message, the request id and the session, which
			// confirm needs later.
			IssuedCertificate certificate = new IssuedCertificate();
			certificate.setCertResponse(certResp);
			certificate.setCertRepMessage(certRepMessage);
			certificate.setCertReqId(certReqId);
			certificate.setSession(session);
			certificate.setPkiMessage(responseMessage);
			return certificate;
		}
		case PKIStatus.WAITING: {
			// A pending result keeps only the request id and the session, because poll resends
			// both.
			PendingCertificate certificate = new PendingCertificate();
			certificate.setCertReqId(certReqId);
			certificate.setSession(session);
			return certificate;
		}
		default: {
			// The server's status text is joined by toString(PKIFreeText). It is shown as "???"
			// when absent.
			String info = toString(status.getStatusString());
			throw new CMPException("Received Status is "
					+ status.getStatus().intValue() + " but should be "
					+ PKIStatus.GRANTED + " (" + info + ")");
		}
		}
	}

	/**
	 * Confirms an issued certificate in the style set by setCertificateConfirmationStyle. A
	 * non-null issuedX509Certificate is hashed in place of the one that was issued. Missing names
	 * are taken from that certificate, and IOExceptions are rethrown as CMPException because this
	 * method declares only CMPException.
	 */
	@Override
	public void confirm(IIssuedCertificate issuedCertificate,
			IX509Certificate issuedX509Certificate, ICMPConnection connection)
			throws CMPException {
		// without an alternative certificate the issued certificate is confirmed
		if (issuedX509Certificate == null) {
			issuedX509Certificate = issuedCertificate.getCertificate();
		}

		// createName returns null for null or empty configured names, so both cases fall through
		// to the certificate-based defaults below.
		GeneralName senderName = createName(getSenderName());
		GeneralName recipientName = createName(getRecipientName());

		// if not specified use certificaterequest
		if (senderName == null) {
			// The certificate's subject becomes the sender, matching the subject the request used.
			senderName = new GeneralName(new X500Name(issuedX509Certificate
					.getSubjectX500Principal().toString()));
		}
		// if not specified use the issuer of the certificate
		if (recipientName == null) {
			// The certificate's issuer becomes the recipient, so the confirmation is addressed to
			// the issuing CA.
			recipientName = new GeneralName(new X500Name(issuedX509Certificate
					.getIssuerX500Principal().toString()));
		}

		try {
			confirmCertificate(issuedX509Certificate,
					issuedCertificate.getCertReqId(),
					issuedCertificate.getSession(), senderName, recipientName,
					connection, getCertificateConfirmationStyle());
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

	/**
	 * CertConfirm sends a hash of the certificate together with its request id. PKIConfirm sends
	 * an empty confirmation body. With None, or any other style, nothing is sent. Both
	 * message-sending branches use the request's session, so the nonces and transaction ID
	 * continue from the certificate exchange.
	 */
	protected void confirmCertificate(IX509Certificate certificate,
			int certReqId, CMPSession session, GeneralName senderName,
			GeneralName recipientName, ICMPConnection connection,
			CertificateConfirmationStyle confirmationStyle)
			throws CMPException, IOException {
		if (confirmationStyle == CertificateConfirmationStyle.CertConfirm) {
			CertConfirmContent certConf = createCertConfirm(certificate,
					certReqId, session);
			PKIMessage requestMessage = createPKIMessage(certConf,
					PKIBody.TYPE_CERT_CONFIRM, senderName, recipientName, session);
			PKIMessage responseMessage = connection.send(requestMessage);
			// A null reply is accepted as success. When a reply does arrive, it must pass the
			// generic checks and carry a PKIConfirm body.
			if (responseMessage != null) {
				if (!processCMPResponse(responseMessage, session, false)) {
					throw new CMPException("Invalid confirmation response message.");
				}
				if (!processPKIConfirm(responseMessage, session)) {
					throw new CMPException("Confirmation failed.");
				}
			}
		} else if (confirmationStyle == CertificateConfirmationStyle.PKIConfirm) {
			// This style sends a bare PKIConfirm body and expects a PKIConfirm back.
			PKIConfirmContent pkiConf = createPKIConfirm(session);
			PKIMessage requestMessage = createPKIMessage(pkiConf,
					PKIBody.TYPE_CONFIRM, senderName, recipientName, session);
			PKIMessage responseMessage = connection.send(requestMessage);
			if (responseMessage != null) {
				if (!processCMPResponse(responseMessage, session, false)) {
					throw new CMPException("Invalid confirmation response message.");
				}
				if (!processPKIConfirm(responseMessage, session)) {
					throw new CMPException("Confirmation failed.");
				}
			}
		}
	}

	/**
	 * Builds the certConf body with one CertStatus. It holds the hash of the certificate's DER
	 * encoding, the request id and the status granted. The hash algorithm follows the
	 * certificate's own signature algorithm, so a certificate signed with a SHA-256 based
	 * algorithm is hashed with SHA-256.
	 */
	protected CertConfirmContent createCertConfirm(IX509Certificate certificate,
			int certReqId, CMPSession session) throws CMPException {
		String oid = certificate.getSigAlgOID();
		// The certificate's signature algorithm OID is mapped to its hash name, and that name is
		// what selects the digester.
		String digestOID = SignatureAlgorithm.getHashAlgorithmName(oid);
		IDigest digest;
		try {
			IDigester md = DigestTools.createDigester(digestOID);
			digest = md.digest(certificate.getEncoded());
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		}

		CertStatus obj = new CertStatus(digest.getBytes(), BigInteger
				.valueOf(certReqId), new PKIStatusInfo(PKIStatus.granted));
		// CertConfirmContent is a sequence of CertStatus, so the single status is wrapped in a
		// one-element sequence before conversion.
		ASN1SequenceHolder seq = new ASN1SequenceHolder();
		seq.addChild(obj);
		return CertConfirmContent.getInstance(seq);
	}

	/**
	 * Builds the request template from the signing request: the subject (when it is not empty),
	 * the public key and any extensions. It leaves the controls empty because createCertReqMsg
	 * adds them to the enclosing message.
	 */
	protected CertRequest createCertReq(
			CertificateSigningRequest certificateSigningRequest, int certReqId,
			CMPSession session) throws IOException {
		CertTemplate certTemplate;
		CertTemplateBuilder certTemplateBuilder;
		CertRequest certReq;

		certTemplateBuilder = new CertTemplateBuilder();
		// An empty or missing subject DN leaves the template without a subject.
		if (!StringTools.isEmpty(certificateSigningRequest.getSubjectDN())) {
			certTemplateBuilder.setSubject(new X500Name(
					certificateSigningRequest.getSubjectDN()));
		}
		// The encoded key is re-read as a SubjectPublicKeyInfo, so getEncoded must return that DER
		// structure.
		certTemplateBuilder.setPublicKey(SubjectPublicKeyInfo
				.getInstance(certificateSigningRequest.getPublicKey()
						.getEncoded()));
		setExtensions(certTemplateBuilder, certificateSigningRequest
				.getExtensions());

		certTemplate = certTemplateBuilder.build();
		certReq = new CertRequest(certReqId, certTemplate, null);
		return certReq;
	}

	/**
	 * Wraps the request with an optional proof of possession and at most one control. For example,
	 * the pairs {cn=a?b} become the regInfo utf8Pairs value "cn?a%3fb%". An empty map gives an
	 * empty value, and then no control is added.
	 */
	protected CertReqMsg createCertReqMsg(CertRequest certReq,
			CertificateSigningRequest certificateSigningRequest,
			IPOPCreator popCreator) throws CMPException, IOException {
		// With no POP creator, the message goes out without a proof of possession.
		ProofOfPossession proofOPoss = null;
		if (popCreator != null) {
			proofOPoss = popCreator.createProofOfPossession(certReq);
		}
		String regInfoData = toUtf8PairsValue(certificateSigningRequest
				.getRegInfoUtf8Pairs());
		AttributeTypeAndValue[] controls;
		if (StringTools.isEmpty(regInfoData)) {
			controls = new AttributeTypeAndValue[] {};
		} else {
			controls = new AttributeTypeAndValue[] { new AttributeTypeAndValue(
					CMPObjectIdentifiers.regInfo_utf8Pairs, new DERUTF8String(
							regInfoData)) };
		}
		return new CertReqMsg(certReq, proofOPoss, controls);
	}

	/**
	 * Returns null for null or empty names, so callers can apply their own fallback. Any other
	 * string must parse as an X.500 DN.
	 */
	protected GeneralName createName(String name) {
		if (StringTools.isEmpty(name)) {
			return null;
		}
		return new GeneralName(new X500Name(name));
	}

	/**
	 * Returns an empty PKIConfirm body. It is a separate method so that subclasses can replace it.
	 */
	protected PKIConfirmContent createPKIConfirm(CMPSession session)
			throws CMPException {
		return new PKIConfirmContent();
	}

	/**
	 * Create a new {@link PKIMessage}.
	 * 
	 * @param body
	 * @param bodyTag
	 * @param senderName
	 * @param recipientName
	 * @param session
	 * @return
	 * @throws CMPException
	 * @throws IOException
	 */
	protected PKIMessage createPKIMessage(ASN1Encodable body, int bodyTag,
			GeneralName senderName, GeneralName recipientName,
			CMPSession session) throws CMPException, IOException {
		// Builds a CMP2000 header with the current time, the session's sender nonce and
		// transaction ID, and, when known, the recipient nonce. The configured message builder
		// then finishes the message and adds whatever protection that builder applies.
		PKIBody pkiBody;
		PKIHeaderBuilder hdrBuilder;

		hdrBuilder = new PKIHeaderBuilder(PKIHeader.CMP_2000, senderName,
				recipientName);
		// The message time is the local clock, so a large clock difference can make the server
		// answer with badTime.
		hdrBuilder.setMessageTime(new ASN1GeneralizedTime(new Date()));
		hdrBuilder.setSenderNonce(new DEROctetString(session.getSenderNonce()));
		// The recipient nonce is only known after processCMPResponse has stored the server's
		// sender nonce. A first request therefore omits it, while poll and confirm messages echo
		// it back.
		if (session.getRecipientNonce() != null) {
			hdrBuilder.setRecipNonce(new DEROctetString(session
					.getRecipientNonce()));
		}
		hdrBuilder.setTransactionID(new DEROctetString(session.getTransId()));

		pkiBody = new PKIBody(bodyTag, body);
		// The builder decides about protection: unprotected by default, signed after
		// setMessageSigner, or password-MAC protected after setPBMInfo.
		return getMessageBuilder().createPKIMessage(hdrBuilder, pkiBody);
	}

	/**
	 * Describes the certificate to revoke by whichever fields the request supplies: serial number,
	 * issuer, subject, public key and extensions. Fields that are null are left out of the
	 * template, and the body holds one RevDetails.
	 */
	protected RevReqContent createRevReq(
			CertificateRevocationRequest certificateRevocationRequest,
			CMPSession session) throws IOException {
		CertTemplateBuilder certTemplateBuilder = new CertTemplateBuilder();
		if (certificateRevocationRequest.getSerialNumber() != null) {
			certTemplateBuilder.setSerialNumber(new ASN1Integer(
					certificateRevocationRequest.getSerialNumber()));
		}
		// if the issuer is available, we include them in the name
		if (certificateRevocationRequest.getIssuer() != null) {
			certTemplateBuilder.setIssuer(new X500Name(
					certificateRevocationRequest.getIssuer()));
		}

		if (certificateRevocationRequest.getSubject() != null) {
			certTemplateBuilder.setSubject(new X500Name(
					certificateRevocationRequest.getSubject()));
		}

		if (certificateRevocationRequest.getPublicKey() != null) {
			certTemplateBuilder.setPublicKey(SubjectPublicKeyInfo
					.getInstance(certificateRevocationRequest.getPublicKey()
							.getEncoded()));
		}
		setExtensions(certTemplateBuilder, certificateRevocationRequest
				.getExtensions());

		CertTemplate certTemplate = certTemplateBuilder.build();
		RevDetails revDetails = new RevDetails(certTemplate);
		return new RevReqContent(revDetails);
	}

	/**
	 * Escapes only '%' and '?', the two characters that toUtf8PairsValue uses as separators. '%'
	 * is replaced first, because replacing it second would turn the "%3f" just written into
	 * "%253f". For example, "a%?b" becomes "a%25%3fb".
	 */
	protected String encodeRFC1738(String value) {
		return value.replace("%", "%25").replace("?", "%3f");
	}

	@Override
	public Object getAttribute(Object attributeName) {
		return attributes.getAttribute(attributeName);
	}

	public IX509PublicKeyCertificate getCaCertificate() {
		return caCertificate;
	}

	public CertificateConfirmationStyle getCertificateConfirmationStyle() {
		return certificateConfirmationStyle;
	}

	/**
	 * Rejects a reply without a body or with a body type other than bodyTag, then converts the
	 * body content into a CertRepMessage.
	 */
	protected CertRepMessage getCertRepMessage(PKIMessage responseMessage,
			int bodyTag) throws IOException, CMPException {
		PKIBody body = responseMessage.getBody();
		if (body == null) {
			throw new CMPException("No PKIBody for certificate received.");
		}
		if (body.getType() != bodyTag) {
			throw new CMPException("Cert body tag not " + bodyTag + ".");
		}
		CertRepMessage certRepMessage = CertRepMessage.FACTORY
				.create(body.getContent());
		if (certRepMessage == null) {
			throw new CMPException("No CertRepMessage for certificate received.");
		}
		return certRepMessage;
	}

	/**
	 * Picks the response at the array position equal to certReqId, which is position 0 for the
	 * single request sent here. It then checks that the response's own id matches, so a reply for
	 * a different request is rejected.
	 */
	protected CertResponse getCertResponse(CertRepMessage certRepMessage,
			int certReqId) throws IOException, CMPException {
		CertResponse certResp = certRepMessage.getResponse()[certReqId];
		if (certResp == null) {
			throw new CMPException("No CertResponse for certificate received.");
		}
		if (certResp.getCertReqId().getValue().intValue() != certReqId) {
			throw new CMPException("Received CertReqId is "
					+ certResp.getCertReqId().getValue().intValue()
					+ " but should be " + certReqId);
		}
		return certResp;
	}

	/**
	 * Parses each certificate carried in the reply's extraCerts into a provider. A certificate
	 * that fails to parse is logged at WARN and skipped, so the provider may be empty.
	 */
	protected ICertificateProvider getExtraCerts(PKIMessage pkiMessage) {
		List certificateList = new ArrayList();
		// add additional included certificates
		CMPCertificate[] extraCerts = pkiMessage.getExtraCerts();
		for (CMPCertificate element : extraCerts) {
			try {
				byte[] data = element.getEncoded();
				Object cert = X509CertificateFactory.get()
						.createCertificate(new ByteArrayInputStream(data));
				certificateList.add(cert);
			} catch (CertificateException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return new CollectionCertificateProvider(certificateList);
	}

	protected IPKIMessageBuilder getMessageBuilder() {
		return messageBuilder;
	}

	/**
	 * Returns the body type so that poll can branch on it. A reply without a body raises a
	 * CMPException.
	 */
	protected int getMessageType(PKIMessage responseMessage)
			throws CMPException {
		PKIBody body = responseMessage.getBody();
		if (body == null) {
			throw new CMPException("No PKIBody for certificate received.");
		}
		return body.getType();
	}

	/**
	 * Encodes the sequence of header and body, which is the exact byte string over which CMP
	 * protection is computed. Both verifyPMB and verifySignature must hash or MAC this same
	 * encoding.
	 */
	protected byte[] getProtectedBytes(PKIHeader header, PKIBody body)
			throws IOException {
		ASN1SequenceHolder v = new ASN1SequenceHolder();

		v.addChild(header);
		v.addChild(body);

		return v.toASN1Primitive().getEncoded();
	}

	public String getRecipientKeyId() {
		return recipientKeyId;
	}

	public String getRecipientName() {
		return recipientName;
	}

	/**
	 * The name field of the CMP message sender.
	 * 
	 * @return The name field of the CMP message sender.
	 */
	public String getSenderName() {
		return senderName;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	/**
	 * Turns an error body into a CMPServerException. It always throws and never returns. The
	 * message starts with the server's error details, or "???" when there are none. It then adds,
	 * after a line separator, the description of the first failInfo bit that matches in the fixed
	 * order below. For example, a value with both badAlg and badPOP set describes only badAlg. The
	 * error code is -1 when the server sent none.
	 */
	protected void handleError(ErrorMsgContent errorMsg) throws CMPException {
		int errorCode = -1;
		PKIStatusInfo statusInfo;
		ASN1BitString failInfo;
		StringBuilder ex = null;

		if (errorMsg.getErrorCode() == null) {
			errorCode = -1;
		} else {
			errorCode = errorMsg.getErrorCode().getValue().intValue();
		}
		ex = new StringBuilder(toString(errorMsg.getErrorDetails()));

		if (null != (statusInfo = errorMsg.getPKIStatusInfo())) {
			if (null != (failInfo = statusInfo.getFailInfo())) {
				// Each branch tests one bit of the failInfo value. Only the first match adds text,
				// so later bits in the chain are not reported when an earlier one is set.
				if ((failInfo.intValue() & PKIFailureInfo.badAlg) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("unrecognized or unsupported Algorithm Identifier");
				} else if ((failInfo.intValue() & PKIFailureInfo.badMessageCheck) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("integrity check failed (e.g., signature did not verify)");
				} else if ((failInfo.intValue() & PKIFailureInfo.badRequest) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("transaction not permitted or supported");
				} else if ((failInfo.intValue() & PKIFailureInfo.badTime) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("messageTime was not sufficiently close to the system time, as defined by local policy");
				} else if ((failInfo.intValue() & PKIFailureInfo.badCertId) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("no certificate could be found matching the provided criteria");
				} else if ((failInfo.intValue() & PKIFailureInfo.badDataFormat) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the data submitted has the wrong format");
				} else if ((failInfo.intValue() & PKIFailureInfo.wrongAuthority) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the authority indicated in the request is different from the one creating the response token");
				} else if ((failInfo.intValue() & PKIFailureInfo.incorrectData) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the requester\u00ef\u00bf\u00bds data is incorrect (for notary services)");
				} else if ((failInfo.intValue() & PKIFailureInfo.missingTimeStamp) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("when the timestamp is missing but should be there (by policy)");
				} else if ((failInfo.intValue() & PKIFailureInfo.badPOP) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the proof-of-possession failed");
				} else if ((failInfo.intValue() & PKIFailureInfo.certRevoked) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the certificate has already been revoked");
				} else if ((failInfo.intValue() & PKIFailureInfo.certConfirmed) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the certificate has already been confirmed");
				} else if ((failInfo.intValue() & PKIFailureInfo.wrongIntegrity) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("invalid integrity, password based instead of signature or vice versa");
				} else if ((failInfo.intValue() & PKIFailureInfo.badRecipientNonce) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("invalid recipient nonce, either missing or wrong value");
				} else if ((failInfo.intValue() & PKIFailureInfo.timeNotAvailable) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the TSA\u00ef\u00bf\u00bds time source is not available");
				} else if ((failInfo.intValue() & PKIFailureInfo.unacceptedPolicy) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the requested TSA policy is not supported by the TSA.");
				} else if ((failInfo.intValue() & PKIFailureInfo.unacceptedExtension) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the requested extension is not supported by the TSA.");
				} else if ((failInfo.intValue() & PKIFailureInfo.addInfoNotAvailable) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the additional information requested could not be understood or is not available");
				} else if ((failInfo.intValue() & PKIFailureInfo.badSenderNonce) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("invalid sender nonce, either missing or wrong size");
				} else if ((failInfo.intValue() & PKIFailureInfo.badCertTemplate) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("invalid cert. template or missing mandatory information");
				} else if ((failInfo.intValue() & PKIFailureInfo.signerNotTrusted) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("signer of the message unknown or not trusted");
				} else if ((failInfo.intValue() & PKIFailureInfo.transactionIdInUse) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the transaction identifier is already in use");
				} else if ((failInfo.intValue() & PKIFailureInfo.unsupportedVersion) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex.append("the version of the message is not supported");
				} else if ((failInfo.intValue() & PKIFailureInfo.notAuthorized) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the sender was not authorized to make the preceding request or perform the preceding action");
				} else if ((failInfo.intValue() & PKIFailureInfo.systemUnavail) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the request cannot be handled due to system unavailability");
				} else if ((failInfo.intValue() & PKIFailureInfo.systemFailure) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("the request cannot be handled due to system failure");
				} else if ((failInfo.intValue() & PKIFailureInfo.duplicateCertReq) != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("certificate cannot be issued because a duplicate certificate already exists");
				} else if (failInfo.intValue() != 0) {
					ex.append(System.getProperty("line.separator"));
					ex
							.append("Unknown fail info code: "
									+ failInfo.intValue());
				}
			}
		}
		String exString = ex.toString();
		throw new CMPServerException(exString, errorCode);
	}

	/**
	 * Initial certificate request.
	 * 
	 * @param certificateSigningRequest
	 * @param popCreator
	 * @param connection
	 * @return
	 * @throws CMPException
	 * @throws IOException
	 */
	@Override
	public ICertificationResult initializeCertificate(
			CertificateSigningRequest certificateSigningRequest,
			IPOPCreator popCreator, ICMPConnection connection)
			throws CMPException, IOException {

		// An initial request travels as an ir body, and basicRequestCertificate then expects an ip
		// reply.
		return basicRequestCertificate(certificateSigningRequest,
				PKIBody.TYPE_INIT_REQ, popCreator, connection);
	}

	/**
	 * Sends a pollReq for the pending request, using the request id and the session it was issued
	 * under. The reply is either an ip or cp body carrying the final outcome, or a pollRep saying
	 * when to ask again. IOExceptions are rethrown as CMPException.
	 */
	@Override
	public ICertificationResult poll(IPendingCertificate pendingCertificate,
			ICMPConnection connection) throws CMPException {
		GeneralName senderName;
		GeneralName recipientName;

		PKIMessage responseMessage;
		PKIMessage requestMessage;

		PKIBody body;

		senderName = createName(getSenderName());
		recipientName = createName(getRecipientName());
		// Only the recipient gets a placeholder here. The sender stays null when no sender name is
		// configured.
		if (recipientName == null) {
			recipientName = new GeneralName(new X500Name("CN=Any"));
		}

		ASN1Integer certReqId = new ASN1Integer(pendingCertificate
				.getCertReqId());
		PollReqContent prc = new PollReqContent(certReqId);
		CertRepMessage certRepMessage;
		try {
			requestMessage = createPKIMessage(prc, PKIBody.TYPE_POLL_REQ,
					senderName, recipientName, pendingCertificate.getSession());
			responseMessage = connection.send(requestMessage);
			if (!processCMPResponse(responseMessage, pendingCertificate
					.getSession(), false)) {
				throw new CMPException("Invalid confirmation response message.");
			}

			int tag = getMessageType(responseMessage);
			switch (tag) {
			case PKIBody.TYPE_INIT_REP:
			case PKIBody.TYPE_CERT_REP: {
				// The reply's own tag is passed, so both ip and cp replies are accepted at this
				// point.
				certRepMessage = getCertRepMessage(responseMessage,
						tag);
				CertResponse certResp = getCertResponse(certRepMessage,
						pendingCertificate.getCertReqId());

				// received message for our request?
				PKIStatusInfo status = certResp.getStatus();
				if (status == null) {
					throw new CMPException(
							"No PKIStatusInfo for certificate received.");
				}
				switch (status.getStatus().intValue()) {
				case PKIStatus.GRANTED:
				case PKIStatus.GRANTED_WITH_MODS: {
					IssuedCertificate certificate = new IssuedCertificate();
					certificate.setCertResponse(certResp);
					certificate.setCertRepMessage(certRepMessage);
					certificate.setCertReqId(pendingCertificate.getCertReqId());
					certificate.setSession(pendingCertificate.getSession());
					certificate.setPkiMessage(responseMessage);
					return certificate;
				}
				case PKIStatus.WAITING: {
					// WAITING hands back the same pending object unchanged, including its earlier
					// checkAfter value.
					return pendingCertificate;
				}
				default: {
					String info = toString(status.getStatusString());
					throw new CMPException("Received Status is "
							+ status.getStatus().intValue() + " but should be "
							+ PKIStatus.GRANTED + " (" + info + ")");
				}
				}
			}
			case PKIBody.TYPE_POLL_REP: {
				body = responseMessage.getBody();
				PollRepContent pollRepContent = PollRepContent.getInstance(body
						.getContent());

				if (pollRepContent == null) {
					throw new CMPException("No PollRepContent received.");
				}
				PendingCertificate certificate = new PendingCertificate();
				certificate.setCertReqId(pendingCertificate.getCertReqId());
				certificate.setSession(pendingCertificate.getSession());
				// Uses only the first entry of the poll reply. Its checkAfter value, which CMP
				// defines in seconds, tells the caller when to poll again.
				certificate.setCheckAfter(pollRepContent.getCheckAfter(0)
						.getValue().longValue());
				// The optional reason is only logged at DEBUG level and not returned to the
				// caller.
				PKIFreeText reason = pollRepContent.getReason(0);
				if (reason != null) {
					String info = toString(reason);
					Log.log(Level.DEBUG, info);
				}
				return certificate;
			}
			default: {
				throw new CMPException("Unexpected response message type: "
						+ tag);
			}
			}
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

	/**
	 * Runs the generic reply checks in a fixed order: presence of the header, sender name, error
	 * body, nonces, transaction ID and then protection. Each failure throws, so the method returns
	 * true only when every check passes. An error body is raised before the nonce and protection
	 * checks.
	 */
	protected boolean processCMPResponse(PKIMessage responseMessage,
			CMPSession session, boolean protectionRequired)
			throws CMPException, IOException {
		if (responseMessage == null) {
			throw new CMPException("No response message.");
		}
		PKIHeader header = responseMessage.getHeader();
		if (header == null) {
			throw new CMPException("No header in response message.");
		}

		// check signer of response message (if possible)
		if (getRecipientName() != null) {
			X500Name recipientName = new X500Name(getRecipientName());
			if (header.getSender() == null) {
				throw new CMPException("No sender in response header.");
			}
			ASN1Encodable senderName = header.getSender().getName();
			if (!recipientName.equals(senderName)) {
				throw new CMPException("Not signed by right issuer.");
			}
		}

		// is it an error message?
		PKIBody body = responseMessage.getBody();
		if (body == null) {
			throw new CMPException("No PKIBody for response received.");
		}
		if (body.getType() == PKIBody.TYPE_ERROR) {
			// may raise an exception in case of error
			ErrorMsgContent em = ErrorMsgContent.getInstance(body.getContent());
			handleError(em);
		}

		// Stores the server's sender nonce so that the next request in this session sends it back
		// as the recipient nonce.
		if (header.getSenderNonce() != null) {
			session.setRecipientNonce(header.getSenderNonce().getOctets());
		}
		// A recipient nonce is optional, but when present it must equal the nonce this client
		// sent.
		if (header.getRecipNonce() != null) {
			if (!Arrays.equals(header.getRecipNonce().getOctets(), session
					.getSenderNonce())) {
				throw new CMPException(
						"recipient nonce not the same as we sent away as the sender nonce. Sent: "
								+ Arrays.toString(session.getSenderNonce())
								+ " Received: "
								+ Arrays.toString(header.getRecipNonce()
										.getOctets()));
			}
		}
		// The reply must carry the transaction ID of this session.
		byte[] transId = header.getTransactionID().getOctets();
		if (!(Arrays.equals(transId, session.getTransId()))) {
			throw new CMPException("transid is not the same as the one we sent");
		}
		// An unprotected reply is accepted only when protection is not required and neither a
		// shared secret nor a CA certificate is configured. A protected reply is always verified.
		AlgorithmIdentifier alg = header.getProtectionAlg();
		if (alg == null) {
			if (protectionRequired || getSharedSecret() != null || getCaCertificate() != null) {
				throw new CMPException("Not possible to get algorithm.");
			}
		} else {
			// The password-based MAC OID selects MAC checking. Any other protection algorithm is
			// treated as a signature.
			if (CMPObjectIdentifiers.passwordBasedMac.equals(alg.getAlgorithm())) {
				verifyPMB(responseMessage);
			} else {
				verifySignature(responseMessage);
			}
		}
		return true;
	}

	protected boolean processPKIConfirm(PKIMessage responseMessage,
			CMPSession session) throws CMPException, IOException {
		// Only the body type is checked. A PKIConfirm body carries no content to inspect.
		PKIBody body = responseMessage.getBody();
		if (body.getType() != PKIBody.TYPE_CONFIRM) {
			throw new CMPException("Cert body tag not " + PKIBody.TYPE_CONFIRM
					+ ".");
		}
		return true;
	}

	/**
	 * Process the received revocation response message, checking that every
	 * returned status is granted.
	 * 
	 * @param responseMessage
	 * @param session
	 *            the message exchange parameter.
	 * @return true if the revocation succeeded.
	 * @throws IOException
	 * @throws CMPException
	 */
	protected boolean processRevRep(PKIMessage responseMessage,
			CMPSession session) throws IOException, CMPException {
		// general information
		PKIBody body = responseMessage.getBody();
		// Every returned status must be exactly GRANTED. Unlike certificate requests,
		// GRANTED_WITH_MODS counts as a failure for revocation.
		if (body == null) {
			throw new CMPException("No PKIBody received.");
		}
		if (body.getType() != PKIBody.TYPE_REVOCATION_REP) {
			throw new CMPException("Body tag not " + PKIBody.TYPE_REVOCATION_REP
					+ ".");
		}

		RevRepContent revRepContent = RevRepContent.getInstance(body
				.getContent());
		if (revRepContent == null) {
			throw new CMPException("No RevRepContent for received.");
		}

		for (PKIStatusInfo element : revRepContent.getStatus()) {
			if (element.getStatus().intValue() != PKIStatus.GRANTED) {
				String info = toString(element.getStatusString());
				throw new CMPException("Revocation failed. "
						+ "Received Status is " + element.getStatus().intValue()
						+ " but should be " + PKIStatus.GRANTED + " (" + info
						+ ")");
			}
		}
		return true;
	}

	@Override
	public Object removeAttribute(Object attributeName) {
		return attributes.removeAttribute(attributeName);
	}

	/**
	 * Certificate request.
	 * 
	 * @param certificateSigningRequest
	 * @param popCreator
	 * @param connection
	 * @return The certificate.
	 * @throws CMPException
	 * @throws IOException
	 */
	@Override
	public ICertificationResult requestCertificate(
			CertificateSigningRequest certificateSigningRequest,
			IPOPCreator popCreator, ICMPConnection connection)
			throws CMPException, IOException {

		// An ordinary request travels as a cr body, and basicRequestCertificate then expects a cp
		// reply.
		return basicRequestCertificate(certificateSigningRequest,
				PKIBody.TYPE_CERT_REQ, popCreator, connection);
	}

	/**
	 * Revoke a certificate.
	 * 
	 * @param certificateRevocationRequest
	 * @param connection
	 * 
	 * @throws CMPException
	 * @throws IOException
	 */
	@Override
	public void revokeCertificate(
			CertificateRevocationRequest certificateRevocationRequest,
			ICMPConnection connection) throws CMPException, IOException {
		// Builds and sends a revocation request in a fresh session. Configured names win, then the
		// request's subject and issuer, and finally the "CN=Any" placeholder for the recipient. A
		// null reply is accepted as success. Otherwise the reply must pass the generic checks and
		// report GRANTED for every status.
		PKIMessage requestMessage;
		PKIMessage responseMessage;
		RevReqContent revReq;
		CMPSession session = new CMPSession();
		GeneralName senderName = null;
		GeneralName recipientName = null;

		if (getSenderName() != null) {
			senderName = new GeneralName(new X500Name(getSenderName()));
		}
		if (getRecipientName() != null) {
			recipientName = new GeneralName(new X500Name(getRecipientName()));
		}

		// if not specified use certificaterequest
		if (senderName == null && certificateRevocationRequest.getSubject() != null) {
			senderName = new GeneralName(new X500Name(
					certificateRevocationRequest.getSubject()));
		}
		// CA does not need to know the recipient
		if (recipientName == null && certificateRevocationRequest.getIssuer() != null) {
			recipientName = new GeneralName(new X500Name(
					certificateRevocationRequest.getIssuer()));
		}
		if (recipientName == null) {
			recipientName = new GeneralName(new X500Name("CN=Any"));
		}

		revReq = createRevReq(certificateRevocationRequest, session);
		requestMessage = createPKIMessage(revReq,
				PKIBody.TYPE_REVOCATION_REQ, senderName, recipientName, session);

		responseMessage = connection.send(requestMessage);
		if (responseMessage != null) {
			if (!processCMPResponse(responseMessage, session, false)) {
				throw new CMPException("Invalid certificate response message.");
			}
			if (!processRevRep(responseMessage, session)) {
				throw new CMPException("Revocation failed.");
			}
		}
	}

	@Override
	public Object setAttribute(Object attributeName, Object attribute) {
		return attributes.setAttribute(attributeName, attribute);
	}

	public void setCaCertificate(IX509PublicKeyCertificate caCertificate) {
		this.caCertificate = caCertificate;
	}

	public void setCertificateConfirmationStyle(
			CertificateConfirmationStyle certificateConfirmationStyle) {
		this.certificateConfirmationStyle = certificateConfirmationStyle;
	}

	/**
	 * Converts each extension to an extension with the same OID, criticality flag and value,
	 * keeping the list order. A null or empty list leaves the template without extensions.
	 */
	protected void setExtensions(CertTemplateBuilder certTemplateBuilder,
			List<IX509Extension> extensions) throws IOException {
		if (extensions != null && !extensions.isEmpty()) {
			Extension[] extensionArray = new Extension[extensions.size()];
			int index = 0;
			for (IX509Extension x509Extension : extensions) {
				extensionArray[index++] = new Extension(
						new ASN1ObjectIdentifier(x509Extension.getOid()),
						x509Extension.isCritical(), x509Extension.getValue());
			}
			certTemplateBuilder.setExtensions(new Extensions(extensionArray));
		}
	}

	/**
	 * Protect outgoing messages with a signature by this signer.
	 * 
	 * @param signer
	 */
	public void setMessageSigner(ISigner signer) {
		// Replaces whatever builder was set before, including a password-MAC one, so later
		// messages are signed. When no sender name is configured, the subject of the first
		// certificate in the signer's path becomes the sender.
		messageBuilder = new SignatureProtectedPKIMessageBuilder(signer);
		if (getSenderName() == null) {
			setSenderName(signer.getCertificatePath()[0].getSubjectX500Principal()
					.toString());
		}
	}

	/**
	 * The secret is kept for checking password-MAC protected replies in verifyPMB. The key id goes
	 * only to the new builder and is not stored in recipientKeyId.
	 */
	public void setPBMInfo(String keyId, String sharedSecret) {
		this.sharedSecret = sharedSecret;
		messageBuilder = new PBMProtectedPKIMessageBuilder(keyId, sharedSecret);
	}

	public void setRecipientKeyId(String recipientKeyId) {
		this.recipientKeyId = recipientKeyId;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	/**
	 * The name field of the CMP message sender.
	 * 
	 * @param senderName
	 *            The name field of the CMP message sender.
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * Joins all text entries with " / ". For example, the entries "a" and "b" give "a / b". A null
	 * or empty text gives "???".
	 */
	protected String toString(PKIFreeText freeText) {
		StringBuilder sb = new StringBuilder();
		if (freeText == null || freeText.size() == 0) {
			sb.append("???");
		} else {
			for (int i = 0; i < freeText.size(); i++) {
				sb.append(freeText.getStringAt(i).getString());
				if (i < freeText.size() - 1) {
					sb.append(" / ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Writes each pair as key, '?', value, '%', in the map's iteration order, with both parts
	 * escaped by encodeRFC1738. For example, {cn=x, o=y} gives "cn?x%o?y%", with a trailing '%'
	 * after the last pair. An empty map gives "".
	 */
	protected String toUtf8PairsValue(Map<String, String> utf8Pairs) {
		if (utf8Pairs.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Set<Entry<String,String>> entrySet = utf8Pairs.entrySet();
		for (Entry<String,String> entry : entrySet) {
			sb.append(encodeRFC1738(entry.getKey()));
			sb.append('?');
			sb.append(encodeRFC1738(entry.getValue()));
			sb.append('%');
		}
		return sb.toString();
	}

	/**
	 * Recomputes the MAC over the protected part with the parameters from the reply's header and
	 * the configured shared secret, then compares it byte by byte with the received protection.
	 * The secret is turned into bytes with the platform default charset.
	 */
	protected void verifyPMB(PKIMessage responseMessage) throws IOException,
			CMPException {
		PKIHeader header = responseMessage.getHeader();

		byte[] bytes = getProtectedBytes(header, responseMessage.getBody());

		AlgorithmIdentifier algID = header.getProtectionAlg();
		PBMParameter pbm = PBMParameter.getInstance(algID.getParameters());

		ASN1BitString protection = responseMessage.getProtection();

		byte[] protBytes = protection.getBytes();

		// build new protection and check
		byte[] newProt = calculateMac(bytes, pbm, getSharedSecret().getBytes());
		if (!Arrays.equals(newProt, protBytes)) {
			throw new CMPException("Protection could not be verified!");
		}
	}

	/**
	 * Verifies a signed reply. When a CA certificate is configured, that certificate is used as
	 * is, without chain validation. Otherwise the sender's certificate is looked up, first in the
	 * reply's extraCerts and then in the global provider, and it is validated against the trusted
	 * certificates. The protected part is hashed with the hash belonging to the protection
	 * algorithm, and the signature is checked against that digest.
	 */
	protected void verifySignature(PKIMessage responseMessage)
			throws IOException, CMPException {
		PKIHeader header = responseMessage.getHeader();
		boolean validate = true;
		ValidationParameters vParms = new ValidationParameters();
		IX509PublicKeyCertificate cert = getCaCertificate();
		if (cert == null) {
			X500Principal senderName = new X500Principal(header.getSender()
					.getName().toASN1Primitive().getEncoded());
			// add additional included certificates
			ICertificateProvider provider = getExtraCerts(responseMessage);
			// try first to lookup in the included collection
			X509CertificateSelector sel = new X509CertificateSelector();
			sel.setSubject(senderName);
			// Non-strict subject matching lets a certificate be found even when its subject
			// encoding differs from the header's sender name.
			sel.setSubjectMatchStrict(false);
			Iterator it = provider
					.lookupCertificates(sel);
			if (it.hasNext()) {
				cert = (IX509PublicKeyCertificate) it.next();
			} else {
				// When the reply carries no matching certificate, the global certificate provider
				// is searched. When that also fails, the reply is rejected.
				it = CertificateProvider.get().lookupCertificates(sel);
				if (it.hasNext()) {
					cert = (IX509PublicKeyCertificate) it.next();
				} else {
					throw new CMPException("Could not find certificate or sender "
							+ senderName.toString());
				}
			}
			// Chain building may use both the reply's extraCerts and the globally registered
			// additional certificates, while trust anchors come only from the trusted provider.
			CompositeCertificateProvider pr = new CompositeCertificateProvider();
			pr.registerCertificateProvider(provider);
			pr.registerCertificateProvider(AdditionalCertificateProvider.get());
			vParms.setAdditionalCerts(pr);
			vParms.setTrustedCerts(TrustedCertificateProvider.get());
		} else {
			// A configured CA certificate is taken as it is, so its chain is not validated.
			validate = false;
		}
		byte[] bytes = getProtectedBytes(header, responseMessage.getBody());
		AlgorithmIdentifier algID = header.getProtectionAlg();
		byte[] protBytes = responseMessage.getProtection().getBytes();
		String digestOID = algID.getAlgorithm().getId();
		String digestAlgorithm = SignatureAlgorithm
				.getHashAlgorithmName(digestOID);
		IDigester md;
		try {
			md = DigestTools.createDigester(digestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new CMPException(e);
		}
		// The digest is computed here, and the validator checks the signature against this value
		// rather than hashing the bytes itself.
		IDigest privateDigest = md.digest(bytes);
		EncodedSignature sig;
		try {
			sig = EncodedSignature.create(protBytes, digestOID, null, cert);
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		}
		IArgs args = Args.create();
		args.put("validateCertificates", validate);
		IVSSignatureEntry result = ValidationContextFactory
				.get().createValidationContext(args)
				.getSignatureEntryValidator().validate(sig.getEntry(), privateDigest,
						vParms);
		// When the overall result is invalid but the signature itself is valid, the failure lies
		// in the sender's certificate, and the two cases raise different messages.
		if (!result.isValid()) {
			if (!result.getSignatureState().isValid()) {
				throw new CMPException("Invalid signature!");
			} else {
				throw new CMPException("Sender certificate invalid!");
			}
		}
	}
}
