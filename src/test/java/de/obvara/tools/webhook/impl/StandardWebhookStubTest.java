package de.obvara.tools.webhook.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import de.obvara.tools.webhook.api.WebhookConfigurationException;
import de.obvara.tools.webhook.api.WebhookExecutionException;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StandardWebhookStubTest {

	private HttpServer server;

	private final Map<String, String> query = new TreeMap<>();

	@BeforeEach
	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			// The raw query is split before decoding, so an encoded & or = inside a value, as in
			// "a b&c=d", stays in that value.
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
			byte[] answer = "{\"done\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// Length -1 sends a response without a body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private StandardWebhookStub stub(String path, String method, boolean swallow) {
		StandardWebhookStub stub = new StandardWebhookStub();
		stub.setEndpointUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		stub.setMethod(method);
		stub.setSwallowExceptions(swallow);
		return stub;
	}

	@Test
	void getSendsPayloadAsFlattenedQueryAndReadsJsonAnswer() throws Exception {
		Object result = stub("/ok", "GET", false).execute(Map.of("doc", Map.of("name", "a b&c=d"), "n", 3));
		// Nested keys are joined with dots, and the number 3 arrives as the string "3".
		assertEquals(Map.of("doc.name", "a b&c=d", "n", "3"), query);
		assertEquals(Map.of("done", true), result);
	}

	@Test
	void failuresRaisedOnlyWhenNotSwallowed() throws Exception {
		// A swallowed failure gives null instead of an exception.
		assertNull(stub("/fail", "POST", true).execute(Map.of("a", 1)));
		assertThrows(WebhookExecutionException.class, () -> stub("/fail", "POST", false).execute(Map.of("a", 1)));
		// PUT is refused as a configuration error, which arrives as the cause of an execution
		// error.
		WebhookExecutionException invalid = assertThrows(WebhookExecutionException.class,
				() -> stub("/ok", "PUT", false).execute(Map.of("a", 1)));
		assertInstanceOf(WebhookConfigurationException.class, invalid.getCause());
	}

}
