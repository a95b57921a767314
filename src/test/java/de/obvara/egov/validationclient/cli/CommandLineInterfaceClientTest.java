package de.obvara.egov.validationclient.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.DSFactoryPAdESBasic;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.document.type.pkcs7.signature.TestIdentity;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

/**
 * The validation client's command line: usage, the signatures of a signed PDF,
 * and a validation that stops at the licence check (the licence is looked up at the loopback
 * service, which has none).
 */
class CommandLineInterfaceClientTest {

	private static File signedPdf(Path dir) throws Exception {
		new CMSDecodersInstaller().install();
		ISigner signer = TestIdentity.createSigner();
		File input = dir.resolve("input.pdf").toFile();
		// A blank one-page PDF made with PDFBox is the input; the project's own PDDocument then
		// signs it into a separate file.
		try (org.apache.pdfbox.pdmodel.PDDocument blank = new org.apache.pdfbox.pdmodel.PDDocument()) {
			blank.addPage(new PDPage());
			blank.save(input);
		}
		File signed = dir.resolve("signed.pdf").toFile();
		PDDocument document = PDDocument.createFromLocator(new FileLocator(input));
		DSFactoryPAdESBasic.get().createInstance(Args.createNamed("signer", signer))
				.sign(document, new FileLocator(signed), new PDDocumentSignerParameters());
		document.close();
		return signed;
	}

	@Test
	void usageListAndValidationStoppedByTheLicenceCheck(@TempDir Path dir) throws Exception {
		CommandLineInterfaceClient client = new CommandLineInterfaceClient();
		// The usage text goes to System.err. It is captured and restored in finally, so later
		// output is unaffected.
		PrintStream err = System.err;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		System.setErr(new PrintStream(usage, true));
		try {
			// With no arguments picocli rejects the missing required options, and the printed
			// usage must list --url.
			assertThrows(CommandLine.ParameterException.class, () -> client.run(new String[0]));
		} finally {
			System.setErr(err);
		}
		assertTrue(usage.toString().contains("--url"), usage::toString);

		File signed = signedPdf(dir);
		PrintStream out = System.out;
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		System.setOut(new PrintStream(list, true));
		try {
			// Port 1 on loopback: listing needs no service, so the unreachable URL does not
			// matter.
			client.run(new String[] { "-list", "-u", "http://127.0.0.1:1/", "-f", signed.getPath() });
		} finally {
			System.setOut(out);
		}
		// Expected output is the file name, then one line per signature. One signature gives two
		// lines, and the second line is the signature name passed to -s below.
		String[] lines = list.toString().trim().split("\\R");
		assertEquals("signed.pdf", lines[0]);
		assertEquals(2, lines.length, list::toString);

		List<String> requests = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets a 404, so the licence lookup finds none; the recorded paths show that
		// /license was requested.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			LicenseException refused = assertThrows(LicenseException.class, () -> client.run(new String[] { "-u",
					url, "-m", "Qualified", "-f", signed.getPath(), "-s", lines[1].trim() }));
			assertEquals("No valid license found.", refused.getMessage());
			assertTrue(requests.stream().anyMatch(path -> path.endsWith("/license")), requests::toString);
		} finally {
			server.stop(0);
		}
	}
}
