package de.obvara.security.app.validation.commonpki;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A test PKI made with BouncyCastle: a root CA, end entity certificates pointing to a CRL and an
 * OCSP responder, both served by a small HTTP server on 127.0.0.1.
 */
public class TestPki implements AutoCloseable {

	/**
	 * A long, so 3650 * DAY = 315,360,000,000 ms is computed without int overflow.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public final KeyPair caKeys;

	public final X509Certificate caCert;

	/**
	 * Serials marked revoked, consulted afresh by every CRL and OCSP answer.
	 */
	private final Set<BigInteger> revoked = new HashSet<>();

	private final HttpServer server;

	/**
	 * The root has serial 1, so end entity serials counting up from 100 never collide with it.
	 */
	private long serial = 100;

	/**
	 * The key pair of the certificate issued last.
	 */
	public KeyPair lastKeys;

	/**
	 * Request counters let tests check whether a lookup took place. The OCSP count also includes
	 * requests answered with 503.
	 */
	public int ocspRequests;

	public int crlRequests;

	/**
	 * When set, the OCSP responder answers every request with HTTP 503.
	 */
	public boolean ocspUnavailable;

	public TestPki() throws Exception {
		this(null);
	}

	/**
	 * A test PKI whose root carries the name constraints, if given.
	 */
	public TestPki(NameConstraints nameConstraints) throws Exception {
		this(nameConstraints, null);
	}

	/**
	 * A test PKI whose root carries the name and policy constraints, if given.
	 */
	public TestPki(NameConstraints nameConstraints, PolicyConstraints policyConstraints) throws Exception {
		// Port 0 lets the system pick a free port; getUrl reads the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request builds a new CRL, so it lists every serial revoked so far and its times
		// follow the request time.
		server.createContext("/ca.crl", exchange -> {
			crlRequests++;
			byte[] crl;
			try {
				crl = createCrl().getEncoded();
			} catch (Exception e) {
				// A handler may only throw IOException, so other failures are wrapped.
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, crl.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(crl);
			}
		});
		server.createContext("/ocsp", exchange -> {
			ocspRequests++;
			if (ocspUnavailable) {
				// A length of -1 means no response body, and the exchange is closed directly
				// because no body stream is opened.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			byte[] response;
			try (InputStream is = exchange.getRequestBody()) {
				response = answerOcsp(new OCSPReq(readAll(is))).getEncoded();
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().add("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(200, response.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(response);
			}
		});
		server.start();
		caKeys = newKeyPair();
		X500Name caName = new X500Name("CN=Test Root CA,O=Test,C=DE");
		// The root is self-signed with serial 1 and valid from a day back for 3650 days, so end
		// entity validities of 365 days lie inside it.
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, BigInteger.ONE,
				new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY), caName,
				org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded()));
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign
				| KeyUsage.digitalSignature));
		if (nameConstraints != null) {
			builder.addExtension(Extension.nameConstraints, true, nameConstraints);
		}
		if (policyConstraints != null) {
			builder.addExtension(Extension.policyConstraints, true, policyConstraints);
		}
		caCert = toJava(builder.build(signer(caKeys)));
	}

	private OCSPResp answerOcsp(OCSPReq request) throws Exception {
		// The root key signs the responses itself, identified by the root name. The root
		// certificate travels in the response so the answers can be verified.
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(
				X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded())));
		Date now = new Date();
		for (Req req : request.getRequestList()) {
			CertificateID id = req.getCertID();
			CertificateStatus status = CertificateStatus.GOOD;
			// Only the serial number is matched against the revoked set.
			if (revoked.contains(id.getSerialNumber())) {
				// Revoked a day before the answer for key compromise, the same as the CRL entry.
				status = new RevokedStatus(new Date(now.getTime() - DAY), CRLReason.keyCompromise);
			}
			// thisUpdate is one minute back and nextUpdate a day ahead, so a clock drift under a
			// minute does not put the answer in the future.
			builder.addResponse(id, status, new Date(now.getTime() - 60000), new Date(now.getTime() + DAY), null);
		}
		BasicOCSPResp basic = builder.build(signer(caKeys), new X509CertificateHolder[] {
				new X509CertificateHolder(caCert.getEncoded()) }, now);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public X509CRLHolder createCrl() throws Exception {
		Date now = new Date();
		// thisUpdate is one minute back, as in the OCSP answers.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()),
				new Date(now.getTime() - 60000));
		builder.setNextUpdate(new Date(now.getTime() + DAY));
		for (BigInteger serialNumber : revoked) {
			builder.addCRLEntry(serialNumber, new Date(now.getTime() - DAY), CRLReason.keyCompromise);
		}
		return builder.build(signer(caKeys));
	}

	/**
	 * A new end entity certificate issued by the root, with CRL distribution point and OCSP
	 * location of this PKI.
	 */
	public X509Certificate issue(String commonName, boolean revoke) throws Exception {
		return issue(commonName, revoke, null);
	}

	/**
	 * Like {@link #issue(String, boolean)}, with QC statements if given.
	 */
	public X509Certificate issue(String commonName, boolean revoke, QCStatement[] qcStatements) throws Exception {
		return issue(new X500Name("CN=" + commonName + ",O=Test,C=DE"), null, revoke, qcStatements);
	}

	/**
	 * An end entity certificate with the subject and subject alternative names given.
	 */
	public X509Certificate issue(X500Name subject, GeneralNames alternativeNames, boolean revoke,
			QCStatement[] qcStatements) throws Exception {
		KeyPair keys = newKeyPair();
		// Overwritten on every issue; read it before issuing the next certificate.
		lastKeys = keys;
		// Post-increment, so the first certificate gets serial 100.
		BigInteger serialNumber = BigInteger.valueOf(serial++);
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
				X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), serialNumber,
				new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY),
				subject, org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		if (alternativeNames != null) {
			builder.addExtension(Extension.subjectAlternativeName, false, alternativeNames);
		}
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature
				| KeyUsage.nonRepudiation));
		GeneralName crlUrl = new GeneralName(GeneralName.uniformResourceIdentifier, getUrl("/ca.crl"));
		builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(crlUrl)), null, null) }));
		builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
				AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier,
						getUrl("/ocsp"))));
		if (qcStatements != null) {
			builder.addExtension(Extension.qCStatements, false, new DERSequence(qcStatements));
		}
		// Revocation is recorded at issuance, so CRL and OCSP report it from the first lookup on.
		// The certificate itself is the same either way.
		if (revoke) {
			revoked.add(serialNumber);
		}
		return toJava(builder.build(signer(caKeys)));
	}

	public String getUrl(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		is.transferTo(bos);
		return bos.toByteArray();
	}

	private static ContentSigner signer(KeyPair keys) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
	}

	private static X509Certificate toJava(X509CertificateHolder holder) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(holder);
	}

}
