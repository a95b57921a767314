package de.obvara.cloudsuite.remoteprocessor.stub.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.http.content.HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder;
import de.obvara.tools.http.content.HttpEntityApplicationObvaraPrimitiveEncoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The device stub talks to a remote processor over HTTP; here a local stand-in server answers the
 * calls: results come back as the stub's values, a server error as RemoteProcessorException with
 * the remote code.
 */
class HttpRemoteProcessorDeviceStubTest {

	private HttpServer server;

	private final List<String> calls = new ArrayList<>();

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 picks a free port; the stub is pointed at it through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/rp", this::handle);
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	/**
	 * The stub posts form-encoded parameters: the call name arrives as _name and the job id under
	 * ARG_JOBID.
	 */
	@SuppressWarnings("unchecked")
	private void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Header[] headers = { new BasicHeader("Content-Type", contentType) };
		HttpEntity request = new ByteArrayEntity(body, ContentType.parse(contentType));
		Map<String, Object> parameters = (Map<String, Object>) new HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder()
				.decode(headers, request);
		String name = (String) parameters.get("_name");
		// Each call is logged as its name plus the job id, or just the name when there is no id,
		// e.g. "openJobjob1" and "getDocumentCount".
		calls.add(name + parameters.getOrDefault(HttpRemoteProcessorDeviceStub.ARG_JOBID, ""));
		if ("openJob".equals(name) && "missing".equals(parameters.get(HttpRemoteProcessorDeviceStub.ARG_JOBID))) {
			// A 500 reply with a text body of the form code;message is what the stub turns into
			// RemoteProcessorException, carrying the code, here JobNotFound.
			reply(exchange, 500, "text/plain", "JobNotFound;no job missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Only getDocumentCount returns a value; every other call gets an encoded null.
		Object result = "getDocumentCount".equals(name) ? Integer.valueOf(2) : null;
		HttpEntity entity = new HttpEntityApplicationObvaraPrimitiveEncoder().encode(result);
		reply(exchange, 200, entity.getContentType().getValue(), entity.getContent().readAllBytes());
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body)
			throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Test
	void callsReachTheRemoteProcessorAndErrorsKeepTheRemoteCode() throws Exception {
		HttpRemoteProcessorDeviceStub stub = new HttpRemoteProcessorDeviceStub();
		stub.setHost("http://127.0.0.1:" + server.getAddress().getPort() + "/rp");
		try {
			stub.connect(Args.create());
			stub.openJob("job1");
			assertEquals(2, stub.getDocumentCount());
			RemoteProcessorException e = assertThrows(RemoteProcessorException.class,
					() -> stub.openJob("missing"));
			assertEquals("JobNotFound", e.getCode());
			stub.disconnect();
		} finally {
			// close runs even when an assertion fails; in the normal path it comes after
			// disconnect.
			stub.close();
		}
		// The failed openJob still reaches the server, so it appears in the log before disconnect.
		assertEquals(List.of("connect", "openJobjob1", "getDocumentCount", "openJobmissing", "disconnect"),
				calls);
	}

}
