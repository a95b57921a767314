package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.oauth2.sdk.AuthorizationResponse;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import com.rentatix.security.document.signing.CommonDocumentSigner;
import com.rentatix.security.document.signing.SignerBehindLicense;
import com.rentatix.security.document.timestamp.CommonDocumentTimestampCreator;
import com.rentatix.security.document.timestamp.TimestampCreatorBehindLicense;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.cloudsuite.gears.authenticate.common.AuthenticationContextProvider;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.explorer.api.RequestExplorerCreate;
import de.obvara.cloudsuite.gears.core.service.viewer.api.RequestViewerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.timestamper.api.RequestTimestamperCreate;
import de.obvara.cloudsuite.gears.validation.task.TrustedListUpdateTask;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceProvider;
import de.obvara.security.method.cms.timestamp.LoopbackTsa;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.documents.aspect.type.printer.PrinterAspectType;
import de.obvara.security.tl.TestTrustedLists;
import de.obvara.security.tl.TrustedListManager;
import de.obvara.tools.activity.awt.MessageBoxes;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.webhook.api.IWebhookRegistry;
import de.obvara.tools.webhook.impl.StandardWebhookStub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;

/**
 * The server behind its licence check: the application as {@link Application#main(String[])}
 * builds it (dev profile), without the licence check listener, called over loopback HTTP.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GearsServerTest {

	@TempDir
	static Path dir;

	private static ConfigurableApplicationContext context;

	private static ServiceLocator locator;

	private static String base;

	private static final HttpClient http = HttpClient.newHttpClient();

	private static final ObjectMapper json = new ObjectMapper();

	private static HttpServer trustedLists;

	/**
	 * Serves a signed list of trusted lists that points to the signed list of "XX" on loopback.
	 */
	static String serveTrustedLists() throws Exception {
		KeyPair lotlKeys = TestTrustedLists.rsaKeys();
		X509Certificate lotlSigner = TestTrustedLists.certificate("CN=LOTL Signer", lotlKeys, false);
		KeyPair tlKeys = TestTrustedLists.rsaKeys();
		X509Certificate tlSigner = TestTrustedLists.certificate("CN=TL Signer XX", tlKeys, false);
		X509Certificate qualifiedCa = TestTrustedLists.certificate("CN=Qualified CA XX", TestTrustedLists.rsaKeys(),
				true);
		Map<String, byte[]> content = new ConcurrentHashMap<>();
		trustedLists = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		trustedLists.createContext("/", exchange -> {
			byte[] body = content.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		trustedLists.start();
		String base = "http://127.0.0.1:" + trustedLists.getAddress().getPort();
		content.put("/tl-xx.xml", TestTrustedLists.sign(TestTrustedLists.trustedList("XX", "XX Operator", List.of(),
				List.of(TestTrustedLists.caService("XX Qualified CA", qualifiedCa))), tlKeys, tlSigner));
		content.put("/lotl.xml", TestTrustedLists.sign(TestTrustedLists.trustedList("EU", "EU Operator",
				List.of(TestTrustedLists.pointer(base + "/tl-xx.xml", tlSigner)), List.of()), lotlKeys, lotlSigner));
		return "--trustedLists.tlmanager.pointers.pointer.location=" + base + "/lotl.xml;"
				+ "--trustedLists.tlmanager.pointers.pointer.certificates.certificate.value="
				+ TestTrustedLists.base64(lotlSigner);
	}

	private static final String SIGNER_PASSWORD = "signer";

	private static final String STATIC_PRINCIPAL = "gears-user";

	private static String signerFilter;

	/**
	 * A PKCS#12 key store with a signer key, as a deployment declares it: a certificate provider
	 * bean that the server's certificate provider registry collects (a source of the application,
	 * not scanned).
	 */
	static class SignerKeyStore {

		@Bean
		@DependsOn("claptzConfig")
		ICertificateProvider signerKeyStore(@Value("${test.signer.keyStore}") String file) throws Exception {
			IKeyStore keyStore = KeyStoreFactory.get().create(new FileLocator(file));
			keyStore.load(Secret.hide(SIGNER_PASSWORD.toCharArray()));
			return keyStore.getCertificateProvider();
		}
	}

	static String signerKeyStore() throws Exception {
		KeyPair keys = TestTrustedLists.rsaKeys();
		X509Certificate certificate = TestTrustedLists.certificate("CN=Gears Signer", keys, false);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("signer", keys.getPrivate(), SIGNER_PASSWORD.toCharArray(),
				new java.security.cert.Certificate[] { certificate });
		Path file = dir.resolve("signer.p12");
		try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(file)) {
			keyStore.store(out, SIGNER_PASSWORD.toCharArray());
		}
		signerFilter = new X509CertificateSelectorSerializer()
				.serialize(X509CertificateSelector.createFrom(CertificateTools.wrapJavaCert(certificate)));
		return "--test.signer.keyStore=" + file;
	}

	@BeforeAll
	static void start() throws Exception {
		// the licence question of the PDF signer shows as a message box here, as the server runs with a display
		MessageBoxes.answer();
		locator = ServiceLocator.get();
		// a fresh licence environment, as a started process has
		LicenseEnvironment.get().reset();
		String[] pointer = serveTrustedLists().split(";");
		// Spring Boot would make the rest of the test run headless
		String signerKeyStore = signerKeyStore();
		context = Application.createBuilder().sources(SignerKeyStore.class).headless(false).run(signerKeyStore, "--server.port=0", "--spring.profiles.active=dev",
				"--security.static.principal=" + STATIC_PRINCIPAL,
				"--cloudsuite.data.shared=" + dir.resolve("data"), "--cloudsuite.config.user=" + dir.resolve("user"),
				// the scheduled update is disabled here; the test runs it once
				"--trustedLists.update.cron=-",
				"--trustedLists.tlmanager.class=de.obvara.security.tl.manager.StandardTrustedListManager",
				"--trustedLists.tlmanager.cache.class=de.obvara.security.tl.manager.TrustedListDirectory",
				"--trustedLists.tlmanager.cache.basedir=" + dir.resolve("tl"), pointer[0], pointer[1]);
		base = "http://127.0.0.1:" + ((WebServerApplicationContext) context).getWebServer().getPort();
	}

	@AfterAll
	static void stop() {
		if (context != null) {
			context.close();
		}
		ServiceLocator.set(locator);
		LicenseEnvironment.get().reset();
		if (trustedLists != null) {
			trustedLists.stop(0);
		}
	}

	static HttpResponse<String> call(String method, String path, Object body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept",
				"application/json");
		if (body == null) {
			request.method(method, HttpRequest.BodyPublishers.noBody());
		} else {
			String text = body instanceof String ? (String) body : json.writeValueAsString(body);
			request.header("Content-Type", "application/json").method(method,
					HttpRequest.BodyPublishers.ofString(text));
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A JSON POST whose answer is read as bytes.
	 */
	static HttpResponse<byte[]> post(String path, String body) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static JsonNode ok(String method, String path, Object body) throws Exception {
		HttpResponse<String> response = call(method, path, body);
		assertEquals(200, response.statusCode(), response.body());
		return json.readTree(response.body());
	}

	/**
	 * A one page PDF document with an empty signature field "sig1".
	 */
	static byte[] pdf() throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
			document.addPage(page);
			org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm form = new org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm(
					document);
			document.getDocumentCatalog().setAcroForm(form);
			org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField field = new org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField(
					form);
			field.setPartialName("sig1");
			field.getWidgets().get(0).setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(50, 50, 200, 50));
			field.getWidgets().get(0).setPage(page);
			page.getAnnotations().add(field.getWidgets().get(0));
			form.getFields().add(field);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void nlsMessagesInTheRequestedLanguage() throws Exception {
		String bundle = "de.obvara.tools.conversation.service.impl.messages";
		assertEquals("Beendet", ok("GET", "/api/v1/nls/messages/de?baseName=" + bundle, null).at("/close/title").asText());
		assertEquals("Finished", ok("GET", "/api/v1/nls/messages/en?baseName=" + bundle, null).at("/close/title").asText());
	}

	@Test
	void licenceControlAndHealthShowTheUnlicensedState() throws Exception {
		assertEquals(0, ok("GET", "/api/v1/control/license/licenses", null).size());
		// the licensing health indicator is down without a licence
		HttpResponse<String> health = call("GET", "/actuator/health", null);
		assertEquals(503, health.statusCode());
		assertEquals("DOWN", json.readTree(health.body()).get("status").asText());
	}

	@Test
	void passwordControlEncryptsWithTheConfiguredCryptdec() throws Exception {
		assertEquals("pbaes", ok("GET", "/api/v1/control/password/cryptdecs", null).get(0).get("id").asText());
		String encrypted = ok("POST", "/api/v1/control/password/cryptdecs/encrypt",
				"{\"cryptDec\":\"pbaes\",\"plainValue\":\"geheim123\"}").get("encodedString").asText();
		assertTrue(encrypted.startsWith("{pbaes}"), encrypted);
		assertEquals("geheim123", new String(Secret.parse(encrypted).getChars()));
	}

	@Test
	void auditEntriesAreWrittenToAndReadFromTheDatabase() throws Exception {
		String message = "{\"tx\":\"" + UUID.randomUUID() + "\"}";
		ok("POST", "/api/v1/flow/audit/entry", "{\"message\":" + json.writeValueAsString(message) + "}");
		// other programs may share the database: the entry is looked for from the newest session back
		JsonNode sessions = ok("GET", "/api/v1/flow/audit/session", null);
		boolean found = false;
		for (int i = sessions.size() - 1; i >= 0 && !found; i--) {
			int session = sessions.get(i).get("id").asInt();
			for (JsonNode entry : ok("GET", "/api/v1/flow/audit/session/" + session + "/entry", null)) {
				assertTrue(entry.path("error").isNull() || entry.path("error").isMissingNode(), entry.toString());
				found |= message.equals(entry.path("auditMessage").asText());
			}
		}
		assertTrue(found, sessions.toString());
	}

	@Test
	void authenticationProbeAndRequestMetadata() throws Exception {
		HttpResponse<String> probe = call("GET", "/api/v1/control/private/authentication/probe", null);
		assertEquals(200, probe.statusCode());
		UUID.fromString(probe.body().replace("\"", ""));
		JsonNode requests = ok("GET", "/api/v1/meta/requests", null);
		assertTrue(requests.toString().contains("/api/v1/control/private/authentication/probe"), requests.toString());
	}

	@Test
	void bridgletMeetingIsCreatedAndAwaitsItsPartner() throws Exception {
		JsonNode meeting = ok("POST", "/api/v1/bridglet/authenticator/create", "{}");
		String id = meeting.get("id").asText();
		HttpResponse<String> result = call("GET", "/api/v1/bridglet/" + id + "/result", null);
		assertEquals("result not yet available", json.readTree(result.body()).at("/error/message").asText());
	}

	@Test
	void openApiDocumentListsTheFlowsWithTheSchemasItRefersTo() throws Exception {
		JsonNode document = ok("GET", "/api/openapi.json", null);
		JsonNode paths = document.get("paths");
		assertTrue(paths.has("/api/v1/flow/signer/create"), paths.toString());
		assertTrue(paths.has("/api/v1/flow/viewer/create"));
		Set<String> dangling = new TreeSet<>();
		for (JsonNode ref : document.findValues("$ref")) {
			String name = ref.asText().substring("#/components/schemas/".length());
			if (!document.at("/components/schemas").has(name)) {
				dangling.add(name);
			}
		}
		assertEquals(Set.of(), dangling);
		// every listed path is served: WADL is off
		paths.fieldNames().forEachRemaining(path -> assertFalse(path.endsWith(".wadl"), path));
	}

	static TransportDocument pdfDocument(String name) throws Exception {
		return pdfDocument(name, pdf());
	}

	static TransportDocument pdfDocument(String name, byte[] pdf) {
		TransportDocument document = new TransportDocument(name);
		document.setContentType("application/pdf");
		document.setContent(new ByteArrayLocator(pdf, name));
		return document;
	}

	/**
	 * The handle of the flow's conversation, as its redirect URL hands it to the client.
	 */
	static String conversation(JsonNode created) {
		String url = created.at("/snapshot/stage/url").asText();
		String conversation = created.at("/snapshot/conversation").asText();
		assertTrue(url.contains("conversation=" + conversation), created.toString());
		return conversation;
	}

	@Test
	void viewerFlowReadsThePageAspectsAndEndsOnAcknowledge() throws Exception {
		RequestViewerCreate request = new RequestViewerCreate();
		request.setConfiguration("standard");
		request.setDocument(pdfDocument("in.pdf"));
		JsonNode created = ok("POST", "/api/v1/flow/viewer/create", request);
		assertEquals("urn:obvara:names:conversation:1.0:schemes:HttpRedirect",
				created.at("/snapshot/stage/scheme").asText(), created.toString());
		String conversation = conversation(created);

		JsonNode aspect = ok("POST", "/api/v1/flow/viewer/aspect", "{\"conversation\":\"" + conversation
				+ "\",\"aspect\":\"de.obvara.document.aspect.type.common.BasicPropertiesAspectType\"}");
		assertEquals(1, aspect.get("pageCount").asInt(), aspect.toString());

		// the client acknowledges the redirect stage with the outcome "ok"
		JsonNode acknowledged = ok("POST", "/api/v1/flow/conversation/acknowledge", "{\"conversation\":\""
				+ conversation + "\",\"inReplyTo\":\"" + created.at("/snapshot/stage/id").asText()
				+ "\",\"value\":\"ok\"}");
		assertEquals("in.pdf", acknowledged.at("/snapshot/stage/result/value/documentName").asText(),
				acknowledged.toString());
	}

	/**
	 * The conversation of a viewer flow of the standard configuration on <code>document</code>.
	 */
	static String viewer(TransportDocument document) throws Exception {
		RequestViewerCreate request = new RequestViewerCreate();
		request.setConfiguration("standard");
		request.setDocument(document);
		return conversation(ok("POST", "/api/v1/flow/viewer/create", request));
	}

	@Test
	void viewerFlowRendersAPageAsPng() throws Exception {
		// a page of 200 x 100 points, its left half black
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(
					new org.apache.pdfbox.pdmodel.common.PDRectangle(200, 100));
			document.addPage(page);
			try (org.apache.pdfbox.pdmodel.PDPageContentStream content = new org.apache.pdfbox.pdmodel.PDPageContentStream(
					document, page)) {
				content.addRect(0, 0, 100, 100);
				content.fill();
			}
			document.save(pdf);
		}
		String conversation = viewer(pdfDocument("page.pdf", pdf.toByteArray()));
		HttpResponse<byte[]> image = post("/api/v1/flow/viewer/getImage",
				"{\"conversation\":\"" + conversation + "\",\"pageIndex\":0}");
		assertEquals(200, image.statusCode(), new String(image.body(), StandardCharsets.UTF_8));
		assertEquals("\u0089PNG", new String(image.body(), 0, 4, StandardCharsets.ISO_8859_1));
		java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.body()));
		assertEquals(2.0, png.getWidth() / (double) png.getHeight(), 0.05);
		assertEquals(0x000000, png.getRGB(png.getWidth() / 4, png.getHeight() / 2) & 0xFFFFFF);
		assertEquals(0xFFFFFF, png.getRGB(png.getWidth() * 3 / 4, png.getHeight() / 2) & 0xFFFFFF);
	}

	@Test
	void explorerFlowListsItsRepositoryDocumentsAndDownloadsOne() throws Exception {
		RequestExplorerCreate request = new RequestExplorerCreate();
		request.setConfiguration("standard");
		request.getDocuments().add(pdfDocument("a.pdf"));
		request.getDocuments().add(pdfDocument("b.pdf"));
		String conversation = conversation(ok("POST", "/api/v1/flow/explorer/create", request));
		JsonNode documents = ok("POST", "/api/v1/flow/explorer/getParameters",
				"{\"conversation\":\"" + conversation + "\"}").get("documents");
		assertEquals(2, documents.size(), documents.toString());
		for (JsonNode document : documents) {
			assertTrue(document.get("handle").asText().startsWith("repo://main/"), documents.toString());
		}
		// one listed document, sent back as received, downloads as it was given
		HttpResponse<byte[]> download = post("/api/v1/flow/explorer/download",
				"{\"conversation\":\"" + conversation + "\",\"document\":" + documents.get(1) + "}");
		assertEquals(200, download.statusCode(), new String(download.body(), StandardCharsets.UTF_8));
		assertEquals("attachment; filename=\"b.pdf\"", download.headers().firstValue("Content-Disposition").orElse(null));
		assertArrayEquals(((ByteArrayLocator) request.getDocuments().get(1).getContent()).getBytes(), download.body());
	}

	@Test
	void webhookInstalledInTheServerPostsToItsEndpoint() throws Exception {
		List<String> received = new CopyOnWriteArrayList<>();
		HttpServer endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		endpoint.createContext("/hook", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		endpoint.start();
		try {
			StandardWebhookStub stub = new StandardWebhookStub();
			stub.setId("signed");
			stub.setMethod("POST");
			stub.setEndpointUrl("http://127.0.0.1:" + endpoint.getAddress().getPort() + "/hook");
			stub.setSwallowExceptions(false);
			stub.install();
			// installed into the server's webhook registry
			context.getBean(IWebhookRegistry.class).lookupStub("signed").execute(Map.of("document", "in.pdf"));
			assertEquals(List.of("{\"document\":\"in.pdf\"}"), received);
		} finally {
			endpoint.stop(0);
		}
	}

	@Test
	void trustedListUpdateTaskLoadsTheListsOnce() throws Exception {
		context.getBean(TrustedListUpdateTask.class).updateTrustedLists();
		Set<String> territories = new TreeSet<>();
		TrustedListManager.get().lookupTrustedLists().forEachRemaining(list -> territories.add(list.getTerritory()));
		assertEquals(Set.of("EU", "XX"), territories);
	}

	static JsonNode execute(String conversation, String action, String args) throws Exception {
		return ok("POST", "/api/v1/flow/viewer/execute", "{\"conversation\":\"" + conversation
				+ "\",\"action\":{\"factory\":\"" + action + "\"},\"args\":" + args + "}").at("/snapshot/stage");
	}

	@Test
	void viewerFlowRunsItsServerActions() throws Exception {
		String conversation = viewer(pdfDocument("in.pdf"));
		String result = "urn:obvara:names:conversation:1.0:schemes:Result";
		String redirect = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect";

		JsonNode cleared = execute(conversation, "de.obvara.cloudsuite.gears.core.action.AnnotationEdit",
				"{\"action\":\"clear\",\"name\":\"sig1\"}");
		assertEquals(result, cleared.get("scheme").asText(), cleared.toString());
		// blackening flattens the form
		JsonNode blacken = execute(conversation, "de.obvara.cloudsuite.gears.core.action.Blacken",
				"{\"items\":[{\"page\":0,\"x\":60,\"y\":500,\"width\":100,\"height\":20}]}");
		assertEquals(result, blacken.get("scheme").asText(), blacken.toString());
		JsonNode print = execute(conversation, "de.obvara.cloudsuite.gears.core.action.Print", "{}");
		assertEquals(redirect, print.get("scheme").asText(), print.toString());
		assertTrue(print.get("url").asText().contains("aspect=" + PrinterAspectType.ID), print.toString());
		// signing and timestamping run as their flows, up to the licence check
		JsonNode sign = execute(conversation, "de.obvara.cloudsuite.gears.core.action.Sign",
				json.writeValueAsString(Map.of("signerCreate", Map.of("configuration", "standard", "args",
						Map.of("documentSigner", signerArgs())))));
		assertTrue(sign.at("/error/message").asText().contains(LicenseException.class.getName()), sign.toString());
		JsonNode timestamp = execute(conversation, "de.obvara.cloudsuite.gears.core.action.Timestamp",
				"{\"timestamperCreate\":{\"configuration\":\"standard\"}}");
		assertTrue(timestamp.at("/error/message").asText().contains(LicenseException.class.getName()),
				timestamp.toString());
		JsonNode depiction = execute(conversation, "de.obvara.cloudsuite.gears.collectdepiction.CollectDepiction", "{}");
		assertEquals(redirect, depiction.get("scheme").asText(), depiction.toString());
		assertTrue(depiction.get("url").asText().contains("/bridge"), depiction.toString());
	}

	/**
	 * The document signer's arguments: the key store signer of the certificate in the server's
	 * certificate providers.
	 */
	static Map<String, Object> signerArgs() {
		return Map.of("args", Map.of("digestSigner",
				Map.of("factory", "de.obvara.security.device.keystore.processor.KeyStoreDigestSignerFactory", "args",
						Map.of("signerIdentifier", signerFilter, "signerPassword", SIGNER_PASSWORD))));
	}

	@Test
	void signerFlowSignsWithTheKeyStoreSignerBehindTheLicenceCheck() throws Exception {
		RequestSignerCreate request = new RequestSignerCreate();
		request.setConfiguration("standard");
		request.getDocuments().add(pdfDocument("in.pdf"));
		request.setArgs(ArgTools.toArgs(Map.of("documentSigner", signerArgs())));
		List<byte[]> behind = new CopyOnWriteArrayList<>();
		JsonNode stage = behindLicense(created -> {
			if (created instanceof CommonDocumentSigner) {
				behind.add(content(SignerBehindLicense.sign((CommonDocumentSigner) created)));
			}
		}, () -> ok("POST", "/api/v1/flow/signer/create", request).at("/snapshot/stage"));
		// document signing is a feature of the professional licence
		assertTrue(stage.at("/error/message").asText().contains(LicenseException.class.getName()), stage.toString());
		// behind the check the PDF signer of the flow signs with the key store signer
		assertEquals(1, behind.size());
		try (org.apache.pdfbox.pdmodel.PDDocument signed = org.apache.pdfbox.Loader
				.loadPDF(behind.get(0))) {
			assertEquals("adbe.pkcs7.detached", signed.getLastSignatureDictionary().getSubFilter());
		}
	}

	/**
	 * The content of a signature container, read before the refused flow disposes its documents.
	 */
	static byte[] content(ISignatureContainer container) throws Exception {
		try (java.io.InputStream in = container.getLocator().getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Runs <code>call</code> while <code>behindLicense</code> is handed each object that a factory
	 * creates: the document signer or timestamp creator that the flow builds from its own objects,
	 * before the flow performs it (and its licence check refuses).
	 */
	static JsonNode behindLicense(Throwing.Consumer<Object> behindLicense, Throwing.Supplier<JsonNode> call)
			throws Exception {
		INotificationListener<CreatedEvent> listener = event -> {
			try {
				behindLicense.accept(event.getInstance());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
		Outlet.get().addNotificationListener(CreatedEvent.ID, listener);
		try {
			return call.get();
		} finally {
			Outlet.get().removeNotificationListener(CreatedEvent.ID, listener);
		}
	}

	@Test
	void timestamperFlowTimestampsAtTheLoopbackTsaBehindTheLicenceCheck() throws Exception {
		RequestTimestamperCreate request = new RequestTimestamperCreate();
		request.setConfiguration("standard");
		request.getDocuments().add(pdfDocument("in.pdf"));
		try (LoopbackTsa tsa = new LoopbackTsa()) {
			// the flow's timestamp device: the HTTP timestamp device of the loopback TSA
			request.setArgs(ArgTools.toArgs(Map.of("documentTimestamper", Map.of("args", Map.of("digester", "SHA-256",
					"timestampDevice", Map.of("factory", HttpTimestampDeviceProvider.class.getName(), "args",
							Map.of("id", "loopback", HttpTimestampDeviceProvider.ARG_URL, tsa.getUrl())))))));
			List<byte[]> behind = new CopyOnWriteArrayList<>();
			JsonNode stage = behindLicense(created -> {
				if (created instanceof CommonDocumentTimestampCreator) {
					behind.add(content(TimestampCreatorBehindLicense.create((CommonDocumentTimestampCreator) created)));
				}
			}, () -> ok("POST", "/api/v1/flow/timestamper/create", request).at("/snapshot/stage"));
			assertTrue(stage.at("/error/message").asText().startsWith(LicenseException.class.getName()),
					stage.toString());
			// behind the check the PDF timestamp creator of the flow asks the TSA
			assertEquals(1, behind.size());
			assertEquals(1, tsa.requests);
			try (org.apache.pdfbox.pdmodel.PDDocument timestamped = org.apache.pdfbox.Loader
					.loadPDF(behind.get(0))) {
				assertEquals("ETSI.RFC3161", timestamped.getLastSignatureDictionary().getSubFilter());
			}
		}
	}

	@Test
	void callsRunAsTheStaticPrincipal() throws Exception {
		String conversation = viewer(pdfDocument("in.pdf"));
		// the principals of the call's authentication context, seen as the call creates its action
		Set<String> principals = new java.util.concurrent.ConcurrentSkipListSet<>();
		behindLicense(created -> {
			IAuthenticationContext call = AuthenticationContextProvider.getAuthenticationContext();
			if (call != null) {
				call.getSubject().getPrincipals().forEach(principal -> principals.add(principal.getName()));
			}
		}, () -> execute(conversation, "de.obvara.cloudsuite.gears.core.action.Print", "{}"));
		assertEquals(Set.of(STATIC_PRINCIPAL), principals);
	}

	/**
	 * The status of a call of <code>uri</code> with a bearer token signed with <code>secret</code>
	 * (none for null).
	 */
	static int status(URI uri, String secret) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(uri);
		if (secret != null) {
			SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().subject("alice")
					.expirationTime(new java.util.Date(System.currentTimeMillis() + 60000)).build());
			jwt.sign(new MACSigner(secret.getBytes(StandardCharsets.UTF_8)));
			request.header("Authorization", "Bearer " + jwt.serialize());
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
	}

	/**
	 * A second server in JWT mode, started last as it takes over the process' service locator
	 * while it runs.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void jwtModeAcceptsOnlyTokensSignedWithTheSecret() throws Exception {
		String secret = "0123456789abcdef0123456789abcdef";
		ServiceLocator serverLocator = ServiceLocator.get();
		try (ConfigurableApplicationContext jwt = Application.createBuilder().headless(false).run("--server.port=0",
				"--security.jwt.enabled=true", "--security.jwt.secret-key=" + secret,
				"--cloudsuite.data.shared=" + dir.resolve("jwt"), "--cloudsuite.config.user=" + dir.resolve("jwt-user"),
				"--trustedLists.update.cron=-")) {
			URI probe = URI.create("http://127.0.0.1:" + ((WebServerApplicationContext) jwt).getWebServer().getPort()
					+ "/api/v1/control/private/authentication/probe");
			assertEquals(401, status(probe, null));
			assertEquals(401, status(probe, "fedcba9876543210fedcba9876543210"));
			assertEquals(200, status(probe, secret));
			// the return legs of the outside sign-ins carry no token: the callback finds its conversation by the handle
			IConversation<AuthorizationResponse> authorize = new Conversation<>("oauth2/authorize");
			ConversationRegistry.publishForLifetime(authorize);
			assertEquals(404, status(probe.resolve("/api/csc/callback?code=c&state=nosuchstate"), null));
			assertEquals(303, status(probe.resolve("/api/csc/callback?code=c&state=" + authorize.getHandle()), null));
			assertEquals("c", authorize.get().toSuccessResponse().getAuthorizationCode().getValue());
			assertEquals(400, http.send(HttpRequest.newBuilder(probe.resolve("/api/upreg/authenticationCompleted"))
					.header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString("nodata")).build(),
					HttpResponse.BodyHandlers.discarding()).statusCode());
		} finally {
			ServiceLocator.set(serverLocator);
		}
	}

	@Test
	void deviceCallbacksAnswerUnderTheApi() throws Exception {
		HttpResponse<String> csc = call("GET", "/api/csc/callback", null);
		assertTrue(csc.body().contains("Invalid authorization response"), csc.statusCode() + " " + csc.body());
		HttpResponse<String> upreg = http.send(HttpRequest.newBuilder(URI.create(base + "/api/upreg/authenticationCompleted"))
				.header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString("nodata")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertTrue(upreg.body().contains("Expected text/plain-encoded form with data field"),
				upreg.statusCode() + " " + upreg.body());
	}

}
