package de.obvara.security.device.csc.app.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.device.csc.device.CscDeviceProvider;
import de.obvara.security.device.csc.oauth2.SAD;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A hash signed by the CSC signer against a local stand-in of a CSC service: the signer lists the
 * user's credentials, reads the credential's certificate and key algorithms, and has the hash
 * signed with the signature activation data. The stand-in answers only the calls the client makes
 * and signs with its own key; sign-in (OAuth2) is replaced by fixed tokens.
 */
class CscSigningTest {

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	/** DER prefix of a SHA-256 DigestInfo. */
	private static final byte[] SHA256_DIGEST_INFO = HexFormat.of().parseHex("3031300d060960864801650304020105000420");

	/**
	 * Reads the JSON request bodies in every handler.
	 */
	private final ObjectMapper json = new ObjectMapper();

	private KeyCertificatePair identity;

	private HttpServer server;

	@BeforeEach
	void startService() throws Exception {
		new BouncyCastleProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName("CSC Signer");
		creator.setSerialNumber(BigInteger.TEN);
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		// Valid from a minute ago (60,000 ms) to a day ahead (86,400,000 ms), so the certificate
		// is valid while signing.
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		identity = creator.createEntity();
		String certificate = Base64.getEncoder().encodeToString(identity.getCertificate().getEncoded());

		// Port 0 lets the system pick a free port; the test reads it back through getAddress when
		// it builds the base URI.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/csc/v1/credentials/list", exchange -> {
			// Every call must carry the token that FixedTokens.authorizeService returns.
			JsonNode request = read(exchange, "Bearer service-token");
			assertEquals("alice", request.get("userID").asText());
			reply(exchange, 200, "{\"credentialIDs\":[\"cred-1\"]}");
		});
		server.createContext("/csc/v1/credentials/info", exchange -> {
			JsonNode request = read(exchange, "Bearer service-token");
			assertEquals("cred-1", request.get("credentialID").asText());
			assertEquals("chain", request.get("certificates").asText());
			// One credential. The certificate created above is its only chain element, so the
			// signer's certificate has serial TEN. The key algorithm given here is the one
			// signHash expects back as signAlgo.
			reply(exchange, 200, "{\"key\":{\"status\":\"enabled\",\"algo\":[\"1.2.840.113549.1.1.1\"],\"len\":2048},"
					+ "\"cert\":{\"status\":\"valid\",\"certificates\":[\"" + certificate + "\"]},"
					+ "\"authMode\":\"oauth2code\",\"multisign\":1}");
		});
		server.createContext("/csc/v1/signatures/signHash", exchange -> {
			JsonNode request = read(exchange, "Bearer service-token");
			// Only the SAD that FixedTokens makes for "cred-1" is accepted; anything else gets a
			// 400 with an error object.
			if (!"sad-for-cred-1".equals(request.get("SAD").asText())) {
				reply(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"Invalid SAD\"}");
				return;
			}
			assertEquals("2.16.840.1.101.3.4.2.1", request.get("hashAlgo").asText());
			assertEquals("1.2.840.113549.1.1.1", request.get("signAlgo").asText());
			try {
				// The hashes arrive as a base64 JSON array; only the first one is signed.
				byte[] hash = request.get("hash").get(0).binaryValue();
				// NONEwithRSA pads only the bytes it is given, so the DigestInfo prefix goes in
				// first. The result equals SHA256withRSA over DATA, which the test verifies.
				Signature rsa = Signature.getInstance("NONEwithRSA");
				rsa.initSign(keyPair.getPrivate());
				rsa.update(SHA256_DIGEST_INFO);
				rsa.update(hash);
				reply(exchange, 200, "{\"signatures\":[\"" + Base64.getEncoder().encodeToString(rsa.sign()) + "\"]}");
			} catch (Exception e) {
				// A signing failure becomes a 500 answer rather than an exception thrown out of
				// the handler.
				reply(exchange, 500, "{\"error\":\"server_error\"}");
			}
		});
		server.start();
	}

	@AfterEach
	void stopService() {
		// Stops at once, without waiting for exchanges still open.
		server.stop(0);
	}

	private JsonNode read(HttpExchange exchange, String authorization) throws IOException {
		assertEquals(authorization, exchange.getRequestHeaders().getFirst("Authorization"));
		return json.readTree(exchange.getRequestBody());
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		// The length is the UTF-8 byte count, not the character count.
		exchange.sendResponseHeaders(status, bytes.length);
		// Closing the body stream ends the exchange.
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Fixed tokens in place of the OAuth2 sign-in at the service. */
	private static final class FixedTokens implements AuthorizationManager {

		@Override
		public IConversation<AccessToken> authorizeService() {
			return Conversation.completed(new BearerAccessToken("service-token"));
		}

		@Override
		public IConversation<AccessToken> authorizeSignature(String credentialId, List<byte[]> hashes) {
			return Conversation.completed(new SAD("sad-for-" + credentialId));
		}
	}

	@Test
	void signHashThroughCscService() throws Exception {
		IArgs args = Args.create();
		// The base ends at /csc/v1; the contexts above lie below it.
		args.put(CscDevice.ARG_API_BASE_URI, "http://127.0.0.1:" + server.getAddress().getPort() + "/csc/v1");
		CscDeviceProvider provider = new CscDeviceProvider();
		provider.init();
		CscDevice device = provider.createInstance(args);
		// the signer as the device creates it, with an authorization manager object
		CscSigner signer = (CscSigner) device.createApplication(ISigner.class,
				Args.createNamed(CscSignerFactory.ARG_AUTHORIZATION_MANAGER, new FixedTokens(),
						CscSignerFactory.ARG_USER_ID, "alice"));

		// The steps run in this order. The certificate is checked only after signPrepare, and
		// signBegin must precede sign.
		signer.authenticate().get();
		signer.signPrepare().get();
		assertEquals(BigInteger.TEN, signer.getCertificate().getSerialNumber());
		signer.signBegin().get();
		// The signer gets the SHA-256 digest of DATA, not DATA; the verifier below hashes DATA
		// itself.
		IConversation<ISignatureData> signature = signer
				.sign(ToBeSignedData.create(DigestTools.createDigester("SHA-256").digest(DATA)));
		signer.signCommit().get();

		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(identity.getCertificate().getPublicKey());
		verifier.update(DATA);
		assertTrue(verifier.verify(signature.get().getEncodedSignature()));
		// The first element of the path must be the certificate from the info answer.
		assertArrayEquals(identity.getCertificate().getEncoded(), signer.getCertificatePath()[0].getEncoded());
	}

}
