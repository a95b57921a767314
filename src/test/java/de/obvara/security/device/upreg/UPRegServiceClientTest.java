package de.obvara.security.device.upreg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.obvara.security.device.upreg.client.Hash;
import de.obvara.security.device.upreg.client.HashAlgorithm;
import de.obvara.security.device.upreg.client.Rt2SignRequest;
import de.obvara.security.device.upreg.client.TokenPair;
import de.obvara.security.device.upreg.client.UPRegServiceClient;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The device's service client against a local stand-in of the UPReg service: start a transaction,
 * then have a hash signed; the requests carry the wire form the service reads.
 */
class UPRegServiceClientTest {

	/**
	 * Request bodies by path; the server handler writes them on its own thread and the test reads
	 * them, hence a concurrent map.
	 */
	private final Map<String, String> received = new ConcurrentHashMap<>();

	private HttpServer server;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system choose a free loopback port; the service URL below is built from
		// the bound port.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answer("/zulab/startTransactions", "[{\"auth-token\":\"A1\",\"zb-token\":\"Z1\"}]");
		// The client returns this pkcs7 value as the signature; the assertion below expects its
		// decoded bytes.
		answer("/zulab/rt2-sign", "{\"pkcs7\":\"MAMCAQE=\"}");
		server.start();
	}

	@AfterEach
	void stopServer() {
		// Delay 0 stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	private void answer(String path, String json) {
		server.createContext(path, exchange -> {
			received.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// The length given must equal the bytes written; with HttpServer a length of 0 would
			// switch to chunked encoding.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
	}

	@Test
	void startTransactionAndSignHash() throws Exception {
		UPRegDevice device = new UPRegDevice(new UPRegDeviceProvider(), "upreg");
		IArgs args = Args.create();
		args.put(UPRegDevice.ARG_SERVICE_URL, "http://localhost:" + server.getAddress().getPort());
		device.configure(args);
		UPRegServiceClient client = device.getServiceClient();

		List<TokenPair> pairs = client.startTransactions(1);
		assertEquals("Z1", pairs.get(0).getZbToken());

		// 0x0a and 0xff make the hex form show a leading zero and a high byte: they must go out as
		// "0aff", not as a signed or shortened value.
		byte[] hash = new byte[] { 0x0a, (byte) 0xff };
		// The algorithm is looked up as "SHA3256" but must be sent as "SHA3-256", as checked
		// below.
		byte[] signature = client.rt2Sign(new Rt2SignRequest("Z1", new Hash(HashAlgorithm.forName("SHA3256"), hash), 2))
			.getSignature();
		assertArrayEquals(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }, signature);
		String sent = received.get("/zulab/rt2-sign");
		assertTrue(sent.contains("\"hash\":{\"algorithm\":\"SHA3-256\",\"value\":\"0aff\"}"), sent);
		assertTrue(sent.contains("\"zb-token\":\"Z1\""), sent);
	}
}
