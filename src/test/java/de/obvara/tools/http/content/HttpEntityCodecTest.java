package de.obvara.tools.http.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.obvara.tools.http.common.HttpTools;
import de.obvara.tools.http.httpcomponents.StandardHttpClientBuilder;
import de.obvara.tools.http.locator.FileItemLocator;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Sends text, form and multipart entities to a small HTTP server on 127.0.0.1 that decodes each
 * request with the decoder selected by its content type and answers with the same value encoded
 * again; the client decodes the answer.
 */
class HttpEntityCodecTest {

	private static HttpServer server;

	private static String url;

	@BeforeAll
	static void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", HttpEntityCodecTest::echo);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	private static void echo(HttpExchange exchange) throws IOException {
		List<Header> headers = new ArrayList<>();
		exchange.getRequestHeaders().forEach((name, values) -> values
				.forEach(value -> headers.add(new BasicHeader(name, value))));
		Header[] requestHeaders = headers.toArray(new Header[0]);
		InputStreamEntity requestEntity = new InputStreamEntity(exchange.getRequestBody());
		requestEntity.setContentType(HttpTools.getContentType(requestHeaders));
		Object value = HttpContentTools.selectDecoder(requestHeaders, null).decode(requestHeaders,
				requestEntity);
		HttpEntity reply = HttpContentTools
				.selectEncoder(HttpTools.getContentType(requestHeaders), null).encode(value);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		reply.writeTo(body);
		exchange.getResponseHeaders().add("Content-Type", reply.getContentType().getValue());
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}

	private static Object roundTrip(String contentType, Object value) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(HttpEntityEncoder.lookupEncoder(contentType).encode(value));
		try (CloseableHttpClient client = new StandardHttpClientBuilder().build();
				CloseableHttpResponse response = client.execute(post)) {
			assertEquals(200, response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			return HttpContentTools.selectDecoder(headers, null).decode(headers, response.getEntity());
		}
	}

	@Test
	void textFormAndMultipartTravelThroughServer() throws IOException {
		assertEquals("Grüße aus 127.0.0.1", roundTrip("text/plain", "Grüße aus 127.0.0.1"));

		Map<String, Object> form = new LinkedHashMap<>();
		form.put("name", "Grüße & mehr");
		form.put("list", List.of("a", "b"));
		assertEquals(Map.of("name", "Grüße & mehr", "list.0", "a", "list.1", "b"),
				roundTrip("application/x-www-form-urlencoded", form));

		byte[] data = "%PDF-1.4 binary\u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object> multipart = new LinkedHashMap<>();
		multipart.put("note", "Grüße");
		multipart.put("file", new ByteArrayLocator(data, "doc.pdf"));
		Map<?, ?> decoded = (Map<?, ?>) roundTrip("multipart/form-data", multipart);
		assertEquals("Grüße", decoded.get("note"));
		FileItemLocator file = assertInstanceOf(FileItemLocator.class, decoded.get("file"));
		assertEquals("doc.pdf", file.getTypedName());
		assertArrayEquals(data, LocatorTools.getBytes(file));
	}

	@Test
	void jsonArrayAndLongTravelThroughServer() throws IOException {
		assertEquals(List.of("a", 1), roundTrip("application/json", List.of("a", 1)));
		assertEquals(5000000000L, roundTrip("application/json", 5000000000L));
	}
}
