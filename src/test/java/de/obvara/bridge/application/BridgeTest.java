package de.obvara.bridge.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.DesktopProbe;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bridge started from its command line in a JVM of its own (with an empty home directory, so
 * there is no licence), in the tray of Debian's tray host "trayer", driven by {@link BridgeProbe}
 * as a user would.
 */
class BridgeTest {

	private static Process trayHost;

	/**
	 * A new directory for each test, shared by all runs within it, so a later run finds the
	 * identity and settings an earlier one stored.
	 */
	@TempDir
	Path home;

	@BeforeAll
	static void startTrayHost() throws Exception {
		// trayer provides the system tray that the bridge's icon is added to. One instance serves
		// all tests, and the pause gives it time to come up.
		trayHost = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "request")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Thread.sleep(500);
	}

	@AfterAll
	static void stopTrayHost() throws Exception {
		trayHost.destroy();
		trayHost.waitFor(10, TimeUnit.SECONDS);
	}

	/**
	 * The output of the bridge run with the probe steps <code>steps</code> and the command line
	 * <code>args</code>; it must exit with 0.
	 */
	String run(String steps, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				"-Djava.io.tmpdir=" + Files.createDirectories(home.resolve("tmp")), "-Dprobe.steps=" + steps,
				BridgeProbe.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = DesktopProbe.java(home, command.toArray(new String[0]));
		// the browser of this machine: it notes the page it is asked to show
		Path bin = Files.createDirectories(home.resolve("bin"));
		// This xdg-open writes its first argument to browsed.txt. PATH lists its directory first,
		// so it is found before any other.
		Path browser = Files.write(bin.resolve("xdg-open"),
				("#!/bin/sh\necho \"$1\" > " + home.resolve("browsed.txt") + "\n").getBytes(StandardCharsets.UTF_8));
		browser.toFile().setExecutable(true);
		builder.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.start();
		String text = DesktopProbe.output(process, home);
		// A nonzero exit fails the test with the whole output as the message.
		assertEquals(0, process.exitValue(), text);
		return text;
	}

	@Test
	void trayMenuByVisibilityWithLogsAboutSettingsAndExitAndTheIdentityKept() throws Exception {
		String out = run("tray;identity;menu:Exit");
		// the program's name (app.name)
		assertTrue(out.contains("tray: icons=1 tooltip=Bridge visible=true"), out);
		assertFalse(out.contains("can't evaluate"), out);
		assertTrue(out.contains("menu: Logs|Exit"), out);
		assertTrue(out.contains("bridge event loop shutting down"), out);
		// Keeps only the token after "identity: ", to compare with the second run.
		String identity = out.replaceAll("(?s).*identity: (\\S+).*", "$1");

		// The second run uses expert visibility, so About and Settings are in its menu; "windows"
		// records the error shown after Logs.
		out = run("tray;identity;menu:Logs;windows;menu:About;menu:Settings;dialog:Cancel;menu:Exit",
				"-visibility", "expert", "-noautostart");
		// the identity of the first start, loaded again
		assertTrue(out.contains("identity: " + identity) && out.contains("loaded identity"), identity + "\n" + out);
		assertTrue(out.contains("menu: About|Settings|Logs|Exit"), out);
		assertTrue(out.contains("windows: ") && out.contains("Error|[X]|The log files cannot be detected"), out);
		// without a browser of the desktop the page goes to xdg-open
		String browsed = new String(Files.readAllBytes(home.resolve("browsed.txt")), StandardCharsets.UTF_8);
		assertTrue(browsed.matches("file:.*/tmp/about.*\\.html\\s*"), browsed);
		// the settings of the bridge on their page
		assertTrue(out.contains("|Bridge|Visibility||[Start the service container with the bridge]|Identity|bridge"
				+ "|Service container|"), out);
		assertFalse(out.contains("Exception"), out);
	}

	@Test
	void bridgletsStopAtTheirLicenceAndTheTestBridgletsRunToTheirEnd() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each request's path and body. A path ending in /test gets a response text; every
		// other path gets "{}".
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestURI().getPath() + " " + body);
			byte[] answer = (exchange.getRequestURI().getPath().endsWith("/test")
					? "{\"response\":\"hello from the meeting\"}" : "{}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String host = "\"http://127.0.0.1:" + server.getAddress().getPort() + "\"";
		String prefix = "de.obvara.cloudsuite.bridge.control.";
		String[] licensed = { "portal.AuthenticationBridglet", "portal.MonitorBridglet",
				"management.CredentialManagementBridglet", "management.ImportBridglet", "workflow.SignatureBridglet",
				"workflow.RemoteSignatureBridglet,args:{hostUrl:" + host + ",jobId:j1}}",
				"workflow.MeetingSignatureBridglet", "workflow.PenTabletBridglet",
				"ehealth.ReadDataSetBridglet", "ehealth.SelfCheckBridglet" };
		// The first two answers go to the dialogs of the debug bridglet entered from the command
		// line: call, then success.
		StringBuilder steps = new StringBuilder("dialog:call;dialog:success");
		for (String bridglet : licensed) {
			// the remote signature bridglet connects to its remote processor first
			steps.append(";enter:").append(bridglet.contains(",") ? "{factory:" + prefix : prefix).append(bridglet);
		}
		steps.append(";enter:{factory:" + prefix + "test.MeetingTestBridglet,args:{hostUrl:" + host + "}}");
		// ok answers the response dialog of the meeting test bridglet.
		steps.append(";dialog:ok;bridglets");
		String out;
		try {
			// the debug bridglet from the command line, the others from the ctrl+About dialog
			out = run(steps.toString(), "-visibility", "expert", "-enter", "{factory:" + prefix
					+ "common.DebugBridglet,args:{hostUrl:" + host + ",state:m1,result:{signed:yes}}}");
		} finally {
			// Stopped even when the run fails.
			server.stop(0);
		}
		List<String> meeting = new ArrayList<>();
		for (String request : requests) {
			// Only meeting calls are kept, in order of arrival and with the prefix removed, so
			// indices 0 to 4 follow the order of the calls.
			if (request.startsWith("/api/v1/meeting/")) {
				meeting.add(request.substring("/api/v1/meeting/".length()));
			}
		}
		// the user called the meeting, then chose the outcome; the result went to the meeting, which
		// the bridglet then left
		assertTrue(out.contains("dialog: choose outcome|choose outcome|[success]|[fail]|[call]|[cancel]"), out);
		assertTrue(meeting.get(0).startsWith("connect {\"meetingInfo\":{\"id\":\"m1\"}"), meeting.toString());
		assertTrue(meeting.get(1).startsWith("call {\"name\":\"foo\""), meeting.toString());
		assertTrue(meeting.get(2).startsWith("call {\"name\":\"setResult\",\"args\":{\"signed\":\"yes\"}"), meeting.toString());
		assertTrue(meeting.get(3).startsWith("disconnect"), meeting.toString());
		assertTrue(out.contains("bridglet: DebugBridglet done=true failed=false cancelled=false"), out);
		for (String bridglet : licensed) {
			// Strips the leading package segment and everything from the first comma, so
			// "workflow.RemoteSignatureBridglet,args:..." gives "RemoteSignatureBridglet".
			String name = bridglet.replaceAll("^[a-z]+\\.|,.*", "");
			// the refusal, as the tray icon shows it
			assertTrue(out.matches("(?s).*BridgeApplication: error \\S*LicenseException: bridglet " + name
					+ "-\\d+ not authorized.*"), name + "\n" + out);
			assertTrue(out.contains("bridglet: " + name + " done=true failed=true"), name + "\n" + out);
		}
		// the test call of the meeting, its answer shown
		assertTrue(meeting.get(4).startsWith("test {\"participantInfo\""), meeting.toString());
		assertTrue(out.contains("dialog: hello from the meeting|Response|[ok]"), out);
		assertTrue(out.contains("bridglet: MeetingTestBridglet done=true failed=false cancelled=false"), out);
		assertFalse(out.contains("NullPointerException"), out);
	}

	@Test
	void serviceContainerStartsWithTheBridgeAndAnswersOnLoopback() throws Exception {
		String echo = "service:/sif/" + BridgeProbe.Echo.class.getName() + "?text=";
		// This first run only stores two containers in the profile: "bridge" without autostart and
		// "auto" with it.
		run("define:bridge;define:auto,autostart", "-noautostart");
		// -noautostart leaves every container stopped, also the one that starts with the program
		String out = run(echo + "hello;containers", "-noautostart");
		assertTrue(out.contains("container: bridge started=false"), out);
		assertTrue(out.contains("containers: bridge started=false|auto started=false"), out);
		// started by the bridge; saving the settings (without autostart) restarts it
		out = run(echo + "hello;containers;menu:Settings;dialog:Start the service container with the bridge;dialog:OK;"
				+ echo + "again", "-visibility", "expert");
		assertTrue(out.contains("container: bridge started=true"), out);
		assertTrue(out.contains("containers: bridge started=true|auto started=true"), out);
		assertTrue(out.contains("answer: 200 echo:hello"), out);
		assertTrue(out.matches("(?s).*Stopped ServerConnector.*answer: 200 echo:again.*"), out);
		// The checkbox clicked in the run before was saved, so without flags the bridge's
		// container stays stopped.
		out = run(echo + "hello");
		assertTrue(out.contains("container: bridge started=false"), out);
	}

	@Test
	void signatureWindowShowsItsDocumentsTextXmlAndPdfWithTheirProperties() throws Exception {
		Path text = Files.write(home.resolve("note.txt"), "Bridge viewer check".getBytes(StandardCharsets.UTF_8));
		Path xml = Files.write(home.resolve("order.xml"), "<order id=\"42\"><item qty=\"2\"/></order>"
				.getBytes(StandardCharsets.UTF_8));
		Path pdf = home.resolve("one.pdf");
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				content.beginText();
				// Helvetica at 48 pt, placed at (72, 600), large enough for the drawn page to
				// exceed 100 dark pixels.
				content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 48);
				content.newLineAtOffset(72, 600);
				content.showText("Hello PDF view");
				content.endText();
			}
			document.save(pdf.toFile());
		}
		// each the document of a signature bridglet (behind its licence check), shown by its window
		String out = run("view:" + text + ";windows;click:Show properties;dialog:Close;close;view:" + xml + ";close;view:"
				+ pdf + ";close;aspect;bridglets", "-visibility", "expert", "-noautostart");
		assertTrue(out.contains("windows:  || Bridge|<html><p align=center>new</p><html>| || Document|"), out);
		assertTrue(out.contains("view: Document|[Trusted encodings only]|[Show properties]|[Open in system viewer]"
				+ "|[Download document]|Bridge viewer check"), out);
		// its properties: the pages of a document
		assertTrue(out.contains("dialog: Properties|null|Analysis|Document|Signer|Tags|"), out);
		// Closing the viewer window is expected to end its bridglet as cancelled, not failed.
		assertTrue(out.contains("bridglet: SignatureBehindLicence done=true failed=false cancelled=true"), out);
		assertFalse(out.contains("Exception"), out);
		assertTrue(out.contains("|<order id=\"42\">|<item qty=\"2\">"), out);
		// the PDF shows in the viewer of the bridge (133), its page drawn with the text
		assertTrue(out.contains("started 'de.obvara.viewer.pdf.PDFViewerFactory'"), out);
		java.util.regex.Matcher canvas = java.util.regex.Pattern.compile("canvas dark=(\\d+)").matcher(out);
		assertTrue(canvas.find() && Integer.parseInt(canvas.group(1)) > 100, out);
		assertFalse(out.contains("cannot be shown"), out);
		// an aspect (a map) renders through the AWT table renderer of the bridge
		assertTrue(out.matches("(?s).*aspect rendered by: [^\\n]*javax.swing.JTable.*"), out);
		// only AWT renderers: none of the desktop's SWT text renderer
		assertTrue(out.contains("awt.TextAspectRendererFactory"), out);
		assertFalse(out.contains("com.rentatix.application.aspect.TextAspectRendererFactory"), out);
		// the tool bars of the text, XML and PDF viewer windows (their factories as the viewers' adapters)
		assertTrue(out.contains("[Trusted encodings only]"), out);
		assertTrue(out.contains("[Collapse all]|[Expand all]"), out);
		assertTrue(out.contains("[Extract text]"), out);
	}
}
