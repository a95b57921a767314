package de.obvara.security.device.deepsign.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.obvara.security.device.deepsign.app.signature.DeepSignSignerException;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.device.DeepSignDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Enrollment against a local stand-in of the service: OAuth2 token, then the register request
 * whose deep link is shown as a QR code.
 */
class DeepSignEnrollmentActivityTest {

	private HttpServer server;

	/**
	 * Atomic references because the handlers run on server threads while the test reads the values
	 * on its own thread.
	 */
	private final AtomicReference<String> registerAnswer = new AtomicReference<>();

	private final AtomicReference<String> registerAuthorization = new AtomicReference<>();

	private final AtomicReference<String> registerBody = new AtomicReference<>();

	private DeepSignEnrollmentActivity<?> activity;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/token", exchange -> {
			// The token request body is read in full but not checked; any request gets the same
			// token.
			exchange.getRequestBody().readAllBytes();
			send(exchange, "{\"access_token\":\"tok123\",\"token_type\":\"Bearer\",\"expires_in\":300}");
		});
		server.createContext("/api/register", exchange -> {
			registerAuthorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
			registerBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Each test sets registerAnswer before it calls the activity.
			send(exchange, registerAnswer.get());
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		DeepSignDeviceProvider provider = new DeepSignDeviceProvider();
		DeepSignDevice device = new DeepSignDevice(provider, "test") {
			// anonymous subclass: the constructor is protected
		};
		IArgs args = Args.create();
		// The trailing slash puts the register call on the /api/register context.
		args.put(DeepSignDevice.ARG_API_BASE_URI, base + "/api/");
		args.put(DeepSignDevice.ARG_TOKEN_ENDPOINT, base + "/token");
		args.put(DeepSignDevice.ARG_CLIENT_ID, "client");
		args.put(DeepSignDevice.ARG_CLIENT_SECRET, "secret");
		device.configure(args);
		activity = new DeepSignEnrollmentActivity<>(null);
		activity.setDevice(device);
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	private static void send(com.sun.net.httpserver.HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		// Closing ends the exchange; the body must match the length sent.
		exchange.close();
	}

	@Test
	void registrationLinkBecomesQrCodeImage() throws Exception {
		registerAnswer.set("{\"registration_deep_link\":\"https://register.example/abc\"}");
		String url = activity.retrieveQrCodeImageUrl("alice@example.org");

		// The access_token of the token answer must reach the register request as a bearer token.
		assertEquals("Bearer tok123", registerAuthorization.get());
		assertTrue(registerBody.get().contains("alice@example.org"), registerBody.get());
		String prefix = "data:image/png;base64,";
		assertTrue(url.startsWith(prefix));
		byte[] png = Base64.getDecoder().decode(url.substring(prefix.length()));
		// ImageIO.read returns an image only for decodable data, so this checks that the link
		// became a real PNG.
		assertTrue(ImageIO.read(new ByteArrayInputStream(png)).getWidth() > 0);
	}

	@Test
	void enrolledUserIsRefused() {
		// An answer with a person identity and no deep link means the user is enrolled already.
		registerAnswer.set("{\"person_identity_uid\":\"did:1\"}");
		DeepSignSignerException e = assertThrows(DeepSignSignerException.class,
				() -> activity.retrieveQrCodeImageUrl("bob@example.org"));
		assertEquals("The user is already registered.", e.getMessage());
	}
}
