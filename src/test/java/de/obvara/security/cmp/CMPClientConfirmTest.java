package de.obvara.security.cmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import de.obvara.security.provider.BouncyCastleProviderInstaller;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * A certificate requested by CMP over HTTP from a loopback CA and confirmed
 * without an alternative certificate.
 */
class CMPClientConfirmTest {

	private static final X500Name CA = new X500Name("CN=Loopback CMP CA");

	private final List<byte[]> confirmedHashes = new ArrayList<>();

	private X509CertificateHolder issued;

	/** The CA answers the initialization request with "waiting" and a later poll with the certificate. */
	private boolean waitFirst;

	/** The client protects its requests with this shared secret (PBM). */
	private String sharedSecret;

	private PKIMessage answer(PKIMessage request, KeyPair caKeys) throws Exception {
		PKIHeader header = request.getHeader();
		PKIHeaderBuilder builder = new PKIHeaderBuilder(PKIHeader.CMP_2000, new GeneralName(CA), header.getSender());
		builder.setTransactionID(header.getTransactionID());
		builder.setRecipNonce(header.getSenderNonce());
		builder.setSenderNonce(new DEROctetString(new byte[] { 1, 2, 3, 4 }));
		if (request.getBody().getType() == PKIBody.TYPE_INIT_REQ) {
			CertTemplate template = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray()[0]
					.getCertReq().getCertTemplate();
			issued = new X509v3CertificateBuilder(CA, BigInteger.valueOf(7), new Date(System.currentTimeMillis() - 60000),
					new Date(System.currentTimeMillis() + 86400000L), template.getSubject(), template.getPublicKey())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()));
			if (waitFirst) {
				CertResponse waiting = new CertResponse(new ASN1Integer(0), new PKIStatusInfo(PKIStatus.waiting), null, null);
				return new PKIMessage(builder.build(), new PKIBody(PKIBody.TYPE_INIT_REP,
						new CertRepMessage(null, new CertResponse[] { waiting })));
			}
		}
		if (request.getBody().getType() == PKIBody.TYPE_INIT_REQ || request.getBody().getType() == PKIBody.TYPE_POLL_REQ) {
			CertResponse response = new CertResponse(new ASN1Integer(0), new PKIStatusInfo(PKIStatus.granted),
					new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(issued.toASN1Structure()))), null);
			return new PKIMessage(builder.build(), new PKIBody(PKIBody.TYPE_INIT_REP,
					new CertRepMessage(null, new CertResponse[] { response })));
		}
		for (CertStatus status : CertConfirmContent.getInstance(request.getBody().getContent()).toCertStatusArray()) {
			confirmedHashes.add(status.getCertHash().getOctets());
		}
		return new PKIMessage(builder.build(), new PKIBody(PKIBody.TYPE_CONFIRM, DERNull.INSTANCE));
	}

	@Test
	void requestAndConfirmWithoutAlternativeCertificate() throws Exception {
		requestAndConfirm();
	}

	/** The CA lets the request wait; the poll gets the certificate in an initialization response. */
	@Test
	void pollAnsweredWithInitializationResponse() throws Exception {
		waitFirst = true;
		requestAndConfirm();
	}

	/** A client that protects its requests with a shared secret refuses the CA's unprotected response. */
	@Test
	void unprotectedResponseRefusedWithSharedSecret() throws Exception {
		sharedSecret = "secret";
		assertThrows(CMPException.class, this::requestAndConfirm);
	}

	private void requestAndConfirm() throws Exception {
		new BouncyCastleProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair caKeys = generator.generateKeyPair();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cmp", exchange -> {
			byte[] response;
			try {
				response = answer(PKIMessage.getInstance(exchange.getRequestBody().readAllBytes()), caKeys).getEncoded();
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "application/pkixcmp");
			exchange.sendResponseHeaders(200, response.length);
			exchange.getResponseBody().write(response);
			exchange.close();
		});
		server.start();
		try {
			HTTPCMPConnection connection = new HTTPCMPConnection(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/cmp");
			connection.open();
			CertificateSigningRequest request = new CertificateSigningRequest();
			request.setSubjectDN("CN=CMP tester");
			request.setPublicKey(generator.generateKeyPair().getPublic());
			CMPClient client = new CMPClient();
			if (sharedSecret != null) {
				client.setPBMInfo("CMP tester", sharedSecret);
			}
			client.setCertificateConfirmationStyle(CertificateConfirmationStyle.CertConfirm);
			ICertificationResult result = client.initializeCertificate(request, null, connection);
			if (waitFirst) {
				client.setSenderName("CN=CMP tester");
				result = client.poll((IPendingCertificate) result, connection);
			}
			IIssuedCertificate certificate = (IIssuedCertificate) result;
			client.confirm(certificate, null, connection);
			connection.close();
			assertEquals(1, confirmedHashes.size());
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(issued.getEncoded()), confirmedHashes.get(0));
		} finally {
			server.stop(0);
		}
	}
}
