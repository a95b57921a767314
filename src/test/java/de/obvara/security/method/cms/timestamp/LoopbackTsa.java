package de.obvara.security.method.cms.timestamp;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * An RFC 3161 time stamp authority over HTTP on 127.0.0.1 (a free port), made with BouncyCastle.
 */
public class LoopbackTsa implements AutoCloseable {

	public final X509Certificate certificate;

	/**
	 * Counts every request, failing ones included, because it is incremented before parsing. Tests
	 * compare it before and after a step.
	 */
	public int requests;

	private final HttpServer server;

	public LoopbackTsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// RSA keys below 3000 bits count as expired since 2026 for archive timestamps (SigGDates)
		generator.initialize(3072);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Loopback TSA,O=Test,C=DE");
		// Validity runs from one minute before now to one day ahead.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(5),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name,
				keys.getPublic());
		// RFC 3161 requires a TSA certificate to carry timeStamping as its only, critical extended
		// key usage.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		certificate = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// Tokens are signed with SHA256withRSA. The SHA-1 calculator is used for the
		// signing-certificate ID inside the token, and every token carries policy 1.2.3.4.
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4"));
		// The certificate is added so that requests asking for it get it in the token.
		tokens.addCertificates(new JcaCertStore(List.of(certificate)));
		// Accepts requests with any message-imprint algorithm BouncyCastle lists as allowed.
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		// Port 0 lets the system pick a free port; getUrl reads the port actually bound. A backlog
		// of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tsa", exchange -> {
			byte[] response;
			try {
				requests++;
				TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
				// nanoTime gives each response a different serial within one run.
				response = responses.generate(request, BigInteger.valueOf(System.nanoTime()), new Date()).getEncoded();
			} catch (Exception e) {
				// Any parse or generation failure becomes HTTP 500 with no body (-1).
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
			// The length must equal the body exactly, because the body is written in one piece.
			exchange.sendResponseHeaders(200, response.length);
			exchange.getResponseBody().write(response);
			exchange.close();
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tsa";
	}

	@Override
	public void close() {
		// Stops at once without waiting for open exchanges.
		server.stop(0);
	}
}
