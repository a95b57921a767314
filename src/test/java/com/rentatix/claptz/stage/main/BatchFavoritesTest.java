package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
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
		PdfToolsTest tools = new PdfToolsTest();
		tools.home = home;
		String out = tools.run(ToolsProbe.class.getName(),
				new String[] { "-Dprobe.steps=" + String.join(";", steps) }, "-silent", "-f", file.toString());
		assertTrue(out.contains("probe done"), out);
		return out;
	}

	Path pdf(String name) throws Exception {
		PdfToolsTest tools = new PdfToolsTest();
		tools.home = home;
		return tools.pdf(name, 1, false);
	}

	@Test
	void batchFileOpensInTheEditorAndValidatesAFolderOfPdfs() throws Exception {
		Path folder = Files.createDirectories(home.resolve("in"));
		Files.move(pdf("A"), folder.resolve("A.pdf"));
		Files.move(pdf("B"), folder.resolve("B.pdf"));
		// the validation routes each target to the destination named by its state
		Path batch = Files.write(home.resolve("job.batch"), ("<batch logfile=\"run.log\">"
				+ "<destination name=\"unknown\" path=\"unsigned\" copysource=\"true\"/>"
				+ "<destination name=\"error\" path=\"failed\" copysource=\"true\"/>"
				+ "<source path=\"in\" recursive=\"true\"/>"
				+ "<action class=\"de.obvara.stage.trusted.batch.BatchValidationActionFactory\"/></batch>")
				.getBytes(StandardCharsets.UTF_8));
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
		assertTrue(!Files.exists(home.resolve("failed")), log);
	}

	@Test
	void documentIsAddedToTheFavoritesAndAssessed() throws Exception {
		Path file = pdf("Fav");
		String out = probe(file, "tree:", "menu:Tools>Favorites>Add to favorites", "menu:Tools>Favorites>Favorites",
				"tree:", "menu:Tools>Trusted assessment");
		assertTrue(out.contains("step tree:: \n") || out.contains("step tree:: \r"), out);
		// the favorites tree shows the file
		assertTrue(out.contains("step tree:: Fav.pdf"), out);
		assertTrue(out.contains("step menu:Tools>Trusted assessment: enabled=true"), out);
		assertTrue(out.contains("started 'com.rentatix.trusted.assessment.TrustedAssessmentFactory'"), out);
	}
}
