package de.obvara.tools.observation.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.logging.logback.logstash.DefaultJsonEncoder;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.webhook.authenticator.ApiTokenAuthenticator;
import de.obvara.tools.webhook.authenticator.BasicAuthAuthenticator;
import de.obvara.tools.webhook.impl.StandardWebhookStub;
import de.obvara.tools.webhook.logback.WebhookAppender;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class ObservationWebhookTest {

	@Test
	void observationWrittenAndPostedWithBasicAndBearer(@TempDir Path dir) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Synchronized lists because the server handler runs on its own thread.
		List<String> auth = Collections.synchronizedList(new ArrayList<>());
		List<JsonNode> bodies = Collections.synchronizedList(new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hook", exchange -> {
			auth.add(exchange.getRequestHeaders().getFirst("Authorization"));
			bodies.add(mapper.readTree(exchange.getRequestBody()));
			byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			// the webhook client, found by its id through the registry
			StandardWebhookStub stub = new StandardWebhookStub();
			// The webhook appender finds the stub by this id, so the stub is installed before the
			// appender is used.
			stub.setId("observation-test");
			stub.setMethod("POST");
			stub.setEndpointUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/hook");
			stub.setAuthenticator(new BasicAuthAuthenticator("user", Secret.hide("pass".toCharArray())));
			stub.install();
			WebhookAppender webhookAppender = new WebhookAppender();
			webhookAppender.setWebhook("observation-test");
			LogbackObserver hookObserver = new LogbackObserver();
			hookObserver.setSource(List.of("webhooktest"));
			hookObserver.setAppender(webhookAppender);
			hookObserver.install();
			// a file appender with the json encoder; the observer gives both their context and starts them
			File file = dir.resolve("observation.json").toFile();
			FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
			fileAppender.setFile(file.getPath());
			fileAppender.setEncoder(new DefaultJsonEncoder());
			LogbackObserver fileObserver = new LogbackObserver();
			fileObserver.setSource(List.of("webhooktest"));
			fileObserver.setAppender(fileAppender);
			fileObserver.install();

			Observation.builder().source("webhooktest").message(LiteralMessage.create("sign.ok", "signed"))
					.put("document", "a.pdf").build().publish();
			// The authenticator is swapped between the two publishes, so the stub must read it for
			// each request; the second post carries a Bearer token.
			stub.setAuthenticator(new ApiTokenAuthenticator(Secret.hide("token-1".toCharArray())));
			Observation.builder().source("webhooktest").message(LiteralMessage.create("sign.ok", "signed"))
					.put("document", "b.pdf").build().publish();

			// Both posts have arrived right after publish returns, so delivery happens before
			// publish returns.
			assertEquals(List.of("Basic dXNlcjpwYXNz", "Bearer token-1"), auth);
			assertEquals("a.pdf", bodies.get(0).get("document").asText());
			assertEquals("webhooktest", bodies.get(0).get("source").asText());
			assertEquals("sign.ok", bodies.get(1).get("code").asText());
			assertEquals("b.pdf", bodies.get(1).get("document").asText());
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			// The file holds one JSON line per observation.
			assertEquals(2, lines.size());
			JsonNode written = mapper.readTree(lines.get(0));
			assertEquals("a.pdf", written.get("document").asText());
			assertEquals("webhooktest", written.get("source").asText());
		} finally {
			// The logger name is observation. plus the source; detaching stops the appenders of
			// both observers.
			server.stop(0);
			((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("observation.webhooktest"))
					.detachAndStopAllAppenders();
		}
	}

}
