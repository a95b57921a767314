package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.optionalcontent.PDOptionalContentProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Batches, favorites and the trusted assessment of the desktop program, worked by
 * {@link ToolsProbe} in the program started in a JVM of its own (empty home, no license), on PDF
 * files that {@link PdfToolsTest} makes.
 */
class BatchFavoritesTest {

	@TempDir
	Path home;

	/**
	 * The output of {@link ToolsProbe} with <code>steps</code> on <code>file</code> (silent).
	 */
	String probe(Path file, String... steps) throws Exception {
		// The helper shares this test's temporary home, so the program and the PDFs it makes use
		// the same empty home.
		PdfToolsTest tools = new PdfToolsTest();
		tools.home = home;
		String out = tools.run(ToolsProbe.class.getName(),
				new String[] { "-Dprobe.steps=" + String.join(";", steps) }, "-silent", "-f", file.toString());
		// "probe done" shows that the probe got through every step; on failure the whole output is
		// shown.
		assertTrue(out.contains("probe done"), out);
		return out;
	}

	Path pdf(String name) throws Exception {
		PdfToolsTest tools = new PdfToolsTest();
		tools.home = home;
		// A one-page PDF whose text is "<name> page 1", as the checks below expect.
		return tools.pdf(name, 1, false);
	}

	@Test
	void batchFileOpensInTheEditorAndValidatesAFolderOfPdfs() throws Exception {
		Path folder = Files.createDirectories(home.resolve("in"));
		// Moved into "in", the folder that the batch's source reads.
		Files.move(pdf("A"), folder.resolve("A.pdf"));
		Files.move(pdf("B"), folder.resolve("B.pdf"));
		// the validation routes each target to the destination named by its state
		Path batch = Files.write(home.resolve("job.batch"), ("<batch logfile=\"run.log\">"
				+ "<destination name=\"unknown\" path=\"unsigned\" copysource=\"true\"/>"
				+ "<destination name=\"error\" path=\"failed\" copysource=\"true\"/>"
				+ "<source path=\"in\" recursive=\"true\"/>"
				+ "<action class=\"de.obvara.stage.trusted.batch.BatchValidationActionFactory\"/></batch>")
				.getBytes(StandardCharsets.UTF_8));
		// Refresh collects the targets before Start; the sleeps give the batch time to finish
		// before the output and log are read.
		String out = probe(batch, "toolitem:Refresh", "sleep:2000", "toolitem:Start", "sleep:4000");
		assertTrue(out.contains("step toolitem:Start: enabled=true"), out);
		String log = new String(Files.readAllBytes(home.resolve("run.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("batch finished"), log);
		// not signed: both are copied to "unsigned", none failed
		for (String name : new String[] { "A", "B" }) {
			try (PDDocument document = Loader.loadPDF(home.resolve("unsigned/" + name + ".pdf").toFile())) {
				assertEquals(name + " page 1", PdfToolsTest.text(document));
			}
		}
		// No "failed" folder: no target was routed to the error destination.
		assertTrue(!Files.exists(home.resolve("failed")), log);
	}

	@Test
	void batchDestinationInTheSourceFolderKeepsTheFile() throws Exception {
		Path folder = Files.createDirectories(home.resolve("in"));
		Files.move(pdf("A"), folder.resolve("A.pdf"));
		// the destination is the folder of the source: the copy is the source itself, which the
		// deletion of the source must not remove
		Path batch = Files.write(home.resolve("job.batch"), ("<batch logfile=\"run.log\">"
				+ "<destination name=\"unknown\" path=\"in\" copysource=\"true\" deletesource=\"true\"/>"
				+ "<source path=\"in\"/>"
				+ "<action class=\"de.obvara.stage.trusted.batch.BatchValidationActionFactory\"/></batch>")
				.getBytes(StandardCharsets.UTF_8));
		probe(batch, "toolitem:Refresh", "sleep:2000", "toolitem:Start", "sleep:4000");
		String log = new String(Files.readAllBytes(home.resolve("run.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("batch finished"), log);
		// The file is still there with its content after the source was deleted.
		try (PDDocument document = Loader.loadPDF(folder.resolve("A.pdf").toFile())) {
			assertEquals("A page 1", PdfToolsTest.text(document));
		}
	}

	@Test
	void batchValidationWritesTheReportOfEachDocument() throws Exception {
		PdfToolsTest tools = new PdfToolsTest();
		tools.home = home;
		Path folder = Files.createDirectories(home.resolve("in"));
		// A signed PDF, so the report has a signature to list ("Signatures: 1").
		Files.move(tools.signedPdf("Signed"), folder.resolve("Signed.pdf"));
		Path batch = Files.write(home.resolve("job.batch"), ("<batch logfile=\"run.log\"><source path=\"in\"/>"
				+ "<action class=\"de.obvara.stage.trusted.batch.BatchValidationActionFactory\"/></batch>")
				.getBytes(StandardCharsets.UTF_8));
		// without "-silent", as the batch asks for the report only then; the dialogs of the start
		// are closed
		String out = tools.run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=closeall:20;toolitem:Refresh;"
				+ "sleep:2000;toolitem:Start;shell:;button:Create a validation report;button:OK;sleep:4000" },
				"-f", batch.toString());
		// The empty "shell:" step prints the title of the active shell, here the batch validation
		// dialog that asks for the report.
		assertTrue(out.contains("step shell:: Batch validation"), out);
		String log = new String(Files.readAllBytes(home.resolve("run.log")), StandardCharsets.UTF_8);
		// the PDF report beside the document
		Path file = folder.resolve("Signed.pdf.valreport.pdf");
		assertTrue(Files.exists(file), log + out);
		try (PDDocument report = Loader.loadPDF(file.toFile())) {
			// The report text must give the document, the signature count and the reason in this
			// order.
			assertTrue(PdfToolsTest.text(report).matches(".*Signature report Document: .*Signatures: 1 .*Reason report "
					+ "test .*"), PdfToolsTest.text(report) + log + out);
		}
	}

	@Test
	void documentIsAddedToTheFavoritesAndAssessed() throws Exception {
		Path file = pdf("Fav");
		// optional content (layers), which the assessment warns of
		ByteArrayOutputStream layered = new ByteArrayOutputStream();
		try (PDDocument document = Loader.loadPDF(file.toFile())) {
			// Empty optional content properties are enough to make the document layered.
			document.getDocumentCatalog().setOCProperties(new PDOptionalContentProperties());
			document.save(layered);
		}
		// Written back over the file, so the probe opens the layered version.
		Files.write(file, layered.toByteArray());
		String out = probe(file, "tree:", "menu:Tools>Favorites>Add to favorites", "menu:Tools>Favorites>Favorites",
				"tree:", "menu:Tools>Trusted assessment", "aspect:Miscellaneous", "tree:", "aspect:Warnings");
		// The first "tree:" prints an empty favorites tree, as the new home has no favorites yet.
		assertTrue(out.contains("step tree:: \n") || out.contains("step tree:: \r"), out);
		// the favorites tree shows the file
		assertTrue(out.contains("step tree:: Fav.pdf"), out);
		assertTrue(out.contains("step menu:Tools>Trusted assessment: enabled=true"), out);
		assertTrue(out.contains("started 'com.rentatix.trusted.assessment.TrustedAssessmentFactory'"), out);
		// the aspects show their content through the SWT renderers: the miscellaneous facts (a
		// composite statement, shown as a tree) and the warnings (a list of statements) with the
		// detail of the warning of the layers
		assertTrue(out.contains("step aspect:Miscellaneous: Miscellaneous [Fav]|Tree="), out);
		// The assessment tree gives the unsigned state before the layers.
		assertTrue(out.matches("(?s).*step tree:: [^\\n]*The document is not signed.\\|"
				+ "The document contains optional content \\(layers\\).*"), out);
		assertTrue(out.matches("(?s).*step aspect:Warnings: Warnings \\[Fav\\]\\|Composite=Layers can be switched.*"), out);
		// Rendering the aspects must not fail with a ClassCastException.
		assertFalse(out.contains("ClassCastException"), out);
	}
}
