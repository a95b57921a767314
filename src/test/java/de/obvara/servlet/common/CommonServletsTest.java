package de.obvara.servlet.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.file.TempTools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upload servlet and the proxy servlet in an embedded Jetty on 127.0.0.1.
 */
class CommonServletsTest {

	/**
	 * The proxy as a deployment declares it: a concrete subclass.
	 */
	public static class Proxy extends ProxyServlet {
	}

	/**
	 * The servlet the proxy loads by its "servlet-class" init parameter.
	 */
	public static class GreetingServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/plain; charset=UTF-8");
			resp.getWriter().write("hello " + req.getParameter("name") + " from "
					+ getServletConfig().getServletName());
		}
	}

	/**
	 * Answers the multipart parameters as the expression language sees them.
	 */
	public static class ParamsServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			ServletRequestParamsResolver params = new ServletRequestParamsResolver(req);
			try {
				resp.getWriter().write(params.evaluate("comment", null) + "|"
						+ params.evaluate("document", null) + "|" + params.evaluate("query", null));
			} catch (EvaluationException e) {
				throw new IOException(e);
			}
		}
	}

	@TempDir
	static Path tempDir;

	private static Server server;

	private static String base;

	@BeforeAll
	static void startJetty() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// The upload servlet stores files under this directory, in "upload/<client address>".
		context.setAttribute("javax.servlet.context.tempdir", tempDir.toFile());
		context.addServlet(FileUploadServlet.class, "/upload");
		ServletHolder proxy = new ServletHolder("proxy", Proxy.class);
		context.addServlet(proxy, "/proxy");
		// Set before the server starts, so the proxy finds the class when it loads.
		proxy.setInitParameter("servlet-class", GreetingServlet.class.getName());
		context.addServlet(ParamsServlet.class, "/params");
		server.setHandler(context);
		server.start();
		// The connector has no port set, so the real port is known only after the start.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stopJetty() throws Exception {
		server.stop();
	}

	@Test
	void uploadServletStoresTheUploadedFile() throws IOException {
		// The "ä" adds non-ASCII bytes, so the stored bytes are compared exactly as sent.
		byte[] content = "uploaded content\u00e4".getBytes(StandardCharsets.UTF_8);
		HttpPost post = new HttpPost(base + "/upload");
		post.setEntity(MultipartEntityBuilder.create().addTextBody("comment", "not stored")
				.addBinaryBody("document", content, ContentType.APPLICATION_OCTET_STREAM,
						"C:\\docs\\report.pdf")
				.build());
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			assertEquals(200, response.getStatusLine().getStatusCode());
		}
		File[] stored = new File(tempDir.toFile(), "upload/127.0.0.1").listFiles();
		// Exactly one file, because the text part "comment" is not stored.
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().endsWith("-report.pdf"), stored[0].getName());
		assertArrayEquals(content, Files.readAllBytes(stored[0].toPath()));
	}

	@Test
	void uploadSpilledToDiskIsDeletedOnceTheRequestIsDone() throws Exception {
		// Snapshot, so spill files that were already there are ignored.
		List<String> before = Arrays.asList(TempTools.getTempDirVM().list());
		HttpPost post = new HttpPost(base + "/params");
		// 100000 bytes, large enough to be spilled to a temporary file.
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("document", new byte[100000],
				ContentType.APPLICATION_OCTET_STREAM, "big.bin").build());
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			assertEquals(200, response.getStatusLine().getStatusCode());
		}
		FilenameFilter spilled = (dir, name) -> name.startsWith("upload_") && !before.contains(name);
		// Up to 100 rounds of 100 ms. The collector is called each round because the spill file
		// may only go once its holder is collected.
		for (int i = 0; i < 100 && TempTools.getTempDirVM().list(spilled).length > 0; i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertEquals(List.of(), Arrays.asList(TempTools.getTempDirVM().list(spilled)));
	}

	@Test
	void proxyServletForwardsToTheConfiguredServlet() throws IOException {
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client
						.execute(new HttpGet(base + "/proxy?name=Jetty"))) {
			assertEquals(200, response.getStatusLine().getStatusCode());
			// "proxy" is the name of the holder, which the loaded servlet sees as its own name.
			assertEquals("hello Jetty from proxy",
					EntityUtils.toString(response.getEntity()));
		}
	}

	@Test
	void multipartParametersAreReadRepeatedlyAndFileNamesLoseTheirPath() throws IOException {
		HttpPost post = new HttpPost(base + "/params?query=q");
		post.setEntity(MultipartEntityBuilder.create().addTextBody("comment", "first")
				.addBinaryBody("document", new byte[] { 1, 2 }, ContentType.APPLICATION_OCTET_STREAM,
						"C:\\docs\\report.pdf")
				.build());
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			// The query parameter is read beside the multipart parameters. Each parameter is read
			// again after the others.
			assertEquals("first|report.pdf|q", EntityUtils.toString(response.getEntity()));
		}
	}
}
