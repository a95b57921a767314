package de.galrovex.ws.csm.csm02.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CMP SOAP client's main calls CmpRequest and IsAlive at a loopback SOAP 1.2
 * server, through the shipped WSDL with the server's address.
 */
class CmpPortClientTest {

	@Test
	void mainCallsBothOperations(@TempDir Path dir) throws Exception {
		List<String> actions = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/csm02/v1/CmpService", exchange -> {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			// The request body is read in full before the reply is sent.
			exchange.getRequestBody().readAllBytes();
			String body;
			// SOAP 1.2 carries the action as a parameter of the Content-Type header, so that is
			// where the operation is identified.
			if (contentType.contains("action=\"IsAlive\"")) {
				actions.add("IsAlive");
				body = "<t:IsAliveRsp xmlns:t=\"http://ws.galrovex.de/csm/csm02/types/v1\"><t:isAlive>true</t:isAlive></t:IsAliveRsp>";
			} else {
				actions.add("CmpRequest");
				body = "<t:CmpResponse xmlns:t=\"http://ws.galrovex.de/csm/csm02/types/v1\"><t:PkiMessages>AQID</t:PkiMessages></t:CmpResponse>";
			}
			byte[] response = ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
					+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, response.length);
			exchange.getResponseBody().write(response);
			exchange.close();
		});
		server.start();
		try {
			String wsdl = new String(CmpService.WSDL_LOCATION.openStream().readAllBytes(), StandardCharsets.UTF_8);
			Path local = Files.writeString(dir.resolve("cmp.wsdl"),
					wsdl.replace("127.0.0.1:8080", "127.0.0.1:" + server.getAddress().getPort()));
			// The client's main runs in its own JVM, with the same java binary and class path as
			// the test.
			Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), CmpPort_CmpSoap12_Client.class.getName(),
					local.toString()).redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile())
					.start();
			assertTrue(process.waitFor(2, TimeUnit.MINUTES), "client did not end");
			String log = Files.readString(dir.resolve("client.log"));
			assertEquals(0, process.exitValue(), log);
			// The client must call CmpRequest first, then IsAlive, each exactly once.
			assertEquals(List.of("CmpRequest", "IsAlive"), actions, log);
			assertTrue(log.contains("isAlive.result="), log);
		} finally {
			server.stop(0);
		}
	}
}
