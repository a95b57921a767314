package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program started from its command line in a JVM of its own (with an empty home
 * directory, so there is no profile and no license).
 */
public class CommonStageTest {

	@TempDir
	Path home;

	/**
	 * The output and exit code of <code>mainClass</code> run with <code>args</code>.
	 */
	String run(String mainClass, int[] exitCode, String... args) throws Exception {
		// Runs with no JVM options.
		return runWith(new String[0], mainClass, exitCode, args);
	}

	/**
	 * The output and exit code of <code>mainClass</code> run with the JVM options
	 * <code>jvmArgs</code> and <code>args</code>.
	 */
	String runWith(String[] jvmArgs, String mainClass, int[] exitCode, String... args) throws Exception {
		// JVM options go before the main class and program arguments after it, as the java command
		// takes them.
		List<String> command = new ArrayList<>(Arrays.asList(jvmArgs));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		Process process = DesktopProbe.java(home, command.toArray(new String[0])).start();
		String text = DesktopProbe.output(process, home);
		// exitValue throws IllegalThreadStateException while the process still runs, so it is read
		// only after the output.
		exitCode[0] = process.exitValue();
		return text;
	}

	@Test
	void interactiveOpensMainWindowAndWelcomes() throws Exception {
		// A one-element array lets run hand back the exit code along with the output.
		int[] rc = new int[1];
		String out = run(InteractiveProbe.class.getName(), rc, "-launch", "interactive");
		assertTrue(out.contains("menubar: File|Edit|View|Tools|Extras|Window|Help"), out);
		// the first item shows the application title
		assertTrue(out.contains("traymenu: claptz|Open...|Preferences...|Exit"), out);
		// the tool bar groups with their items, then the status bar: status label and message combo
		assertTrue(out.matches("(?s).*controls: ToolBar3\\|ToolBar4\\|ToolBar2\\|.*Label\\|CCombo.*"), out);
		// the welcome shows as a message box, which the probe's user acknowledges
		assertTrue(out.contains("message box Welcome!: Hello, CABAReT [OK] -> OK"), out);
		// The program ends with exit code 0 once the welcome is acknowledged.
		assertEquals(0, rc[0], out);
	}

	@Test
	void documentOptionsOpenViewSaveCloseAndExit() throws Exception {
		Path docs = Files.createDirectories(home.resolve("docs"));
		Path text = Files.write(docs.resolve("note.txt"), "first line".getBytes(StandardCharsets.UTF_8));
		Path xml = Files.write(docs.resolve("order.xml"), "<order id=\"7\"/>".getBytes(StandardCharsets.UTF_8));
		Path html = Files.write(docs.resolve("page.html"), "<html>Hi</html>".getBytes(StandardCharsets.UTF_8));
		Path png = docs.resolve("dot.png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		Path out = docs.resolve("out");
		Path synch = out.resolve("synch");
		int[] rc = new int[1];
		// Each "-f" opens a file and "-s" saves it under "out", so every copy can be compared with
		// its source.
		String log = run(CommonStage.class.getName(), rc, "-launch", "interactive", "-silent",
				"-f", text.toString(), "-dup", "-v", "-s", out.resolve("note.txt").toString(), "-c", "-pop",
				"-f", xml.toString(), "-v", "-s", out.resolve("order.xml").toString(),
				"-f", html.toString(), "-s", out.resolve("page.html").toString(),
				"-f", png.toString(), "-s", out.resolve("dot.png").toString(), "-sa", "-popall",
				"-setsynchfile", synch.toString(), "-waitsynchfile", synch.toString(), "1000",
				"-delsynchfile", synch.toString(), "-e", "-f", docs.resolve("missing.txt").toString());
		// Text, HTML and PNG must be saved byte for byte; XML is checked apart below.
		for (Path file : new Path[] { text, html, png }) {
			assertTrue(Arrays.equals(Files.readAllBytes(file),
					Files.readAllBytes(out.resolve(file.getFileName()))), file + "\n" + log);
		}
		// XML is written from its document tree
		assertTrue(new String(Files.readAllBytes(out.resolve("order.xml")), StandardCharsets.UTF_8)
				.endsWith("<order id=\"7\"/>"), log);
		// "-delsynchfile" removed the file that "-setsynchfile" created.
		assertFalse(Files.exists(synch), log);
		// "-c" stops the text viewer before the XML file is opened
		int textStopped = log.indexOf("stopped 'de.obvara.viewer.text.TextViewerFactory'");
		assertTrue(textStopped > log.indexOf("started 'de.obvara.viewer.text.TextViewerFactory'"), log);
		assertTrue(textStopped < log.indexOf("started 'de.obvara.viewer.xml.XMLViewerFactory'"), log);
		// the missing file ends the command line with a report; "-e" before it exits the program
		assertTrue(log.contains("CLI ERROR 11: 'file not loaded'"), log);
		assertEquals(0, rc[0], log);
	}

	@Test
	void menuBarActsWithoutDocument() throws Exception {
		int[] rc = new int[1];
		// Steps are separated by commas; a step ending in ">select" selects the item, the others
		// only print its state.
		String out = runWith(new String[] { "-Dprobe.steps=File>Save,File>Save as...,File>Close,"
				+ "View>First page,View>Next page,View>Zoom in,View>Zoom out,View>Fit page,"
				+ "Window>New window>select,File>Open...>select,File>Exit>select" },
				MenuProbe.class.getName(), rc, "-launch", "interactive", "-silent");
		// without a document in the window its document and page commands are off
		assertTrue(out.contains("File>Save: enabled=false"), out);
		assertTrue(out.contains("File>Save as...: enabled=false"), out);
		assertTrue(out.contains("File>Close: enabled=false"), out);
		for (String item : new String[] { "First page", "Next page", "Zoom in", "Zoom out", "Fit page" }) {
			assertTrue(out.contains("View>" + item + ": enabled=false"), out);
		}
		// New window opens a second window, counted as windows=2.
		assertTrue(out.contains("Window>New window: enabled=true windows=2"), out);
		// nobody answers the open dialog: nothing is opened
		assertTrue(out.contains("File>Open...: enabled=true windows=2"), out);
		assertTrue(out.contains("FileDialog 'Open' message 'null' replied default null"), out);
		// File > Exit (the window's close, labelled Exit as the program is not resident) closes
		// its window; the program goes on in the other one
		assertTrue(out.contains("File>Exit: enabled=true windows=1"), out);
		assertEquals(0, rc[0], out);
	}

	@Test
	void menuBarActsOnPdfDocument() throws Exception {
		Path pdf = home.resolve("two pages.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument()) {
			document.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			document.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			document.save(pdf.toFile());
		}
		int[] rc = new int[1];
		// The missing file comes first, so its error is reported before the real PDF opens.
		String out = runWith(new String[] { "-Dprobe.wait=true", "-Dprobe.steps=File>Save,File>Close,"
				+ "View>Next page>select,View>Zoom in>select,View>First page>select,File>Save>select,"
				+ "File>Save as...>select,File>Close>select,File>Save,View>Next page,File>New...>select,"
				+ "File>Exit>select" },
				MenuProbe.class.getName(), rc, "-launch", "interactive", "-silent", "-f",
				home.resolve("missing.pdf").toString(), "-f", pdf.toString());
		// a failing option is reported; the PDF opened with "-f" after it shows in a view part of the main window, activated: its document and page commands are on
		// (each viewer that opens brings the side view of its signatures along)
		assertTrue(out.contains("CLI ERROR 11: 'file not loaded'"), out);
		assertTrue(out.contains("File>Save: enabled=true"), out);
		assertTrue(out.contains("File>Close: enabled=true"), out);
		java.util.regex.Matcher next = java.util.regex.Pattern
				.compile("View>Next page: enabled=true windows=1 page=1 scale=([0-9.]+) viewparts=2").matcher(out);
		java.util.regex.Matcher zoom = java.util.regex.Pattern
				.compile("View>Zoom in: enabled=true windows=1 page=1 scale=([0-9.]+)").matcher(out);
		assertTrue(next.find() && zoom.find(), out);
		// Zoom in must give a larger scale than the scale read at Next page.
		assertTrue(Double.parseDouble(zoom.group(1)) > Double.parseDouble(next.group(1)), out);
		// Pages count from 0: Next page showed page=1, the second of two, and First page returns
		// to 0.
		assertTrue(out.contains("View>First page: enabled=true windows=1 page=0"), out);
		assertTrue(out.contains("File>Save: enabled=true windows=1 page=0"), out);
		// nobody answers the save dialog: a cancel, which is no failure
		assertTrue(out.contains("File>Save as...: enabled=true windows=1"), out);
		assertFalse(out.contains("NullPointerException"), out);
		// closing removes the view part (the side view stays); then the commands are off again
		assertTrue(out.contains("File>Close: enabled=true windows=1 viewparts=1"), out);
		assertTrue(out.contains("View>Next page: enabled=false"), out);
		// a new PDF document gets a view part of its own, shown and active
		assertTrue(out.matches("(?s).*File>New...: enabled=true windows=1 page=0 scale=[0-9.]+ viewparts=3.*"), out);
		assertTrue(out.contains("File>Exit: enabled=true windows=0"), out);
		assertEquals(0, rc[0], out);
	}

	@Test
	void toolBarShowsTheStatesOfItsActions() throws Exception {
		int[] rc = new int[1];
		// The tool bar's states are read once without a document and again after File > New.
		String out = runWith(new String[] { "-Dprobe.steps=Tool bar>Sign...,Tool bar>Save,Tool bar>Open...,"
				+ "File>New...>select,Tool bar>Sign...,Tool bar>Save,File>Exit>select" },
				MenuProbe.class.getName(), rc, "-launch", "interactive", "-silent");
		// from the start, without a document, the document commands of the tool bar are off
		assertTrue(out.contains("Tool bar>Sign...: enabled=false"), out);
		assertTrue(out.contains("Tool bar>Save: enabled=false"), out);
		assertTrue(out.contains("Tool bar>Open...: enabled=true"), out);
		// a new PDF document in the window turns them on
		assertTrue(out.contains("Tool bar>Sign...: enabled=true"), out);
		assertTrue(out.contains("Tool bar>Save: enabled=true"), out);
	}

	@Test
	void headlessRefusesWithoutLicense() throws Exception {
		int[] rc = new int[1];
		String out = run(CommonStage.class.getName(), rc, "-launch", "headless");
		assertTrue(out.contains("Professional License needed for 'headless' mode"), out);
		// Only a nonzero exit code is required, not a particular one.
		assertNotEquals(0, rc[0], out);
	}

	@Test
	void housekeepingTakesItsOptionsAndRefusesOthers() throws Exception {
		// The folder only has to exist to be passed with "-itdirs".
		Path instruments = Files.createDirectories(home.resolve("instruments"));
		int[] rc = new int[1];
		String out = run(CommonStage.class.getName(), rc, "-launch", "housekeeping", "-reg", "-unreg",
				"-config", "-itstrict");
		// All four housekeeping options are taken, with exit code 0.
		assertEquals(0, rc[0], out);
		assertFalse(out.contains("illegal housekeeping option"), out);
		// "-itdirs" belongs to the container, which reads the instruments there; the housekeeping
		// application itself does not take it
		out = run(CommonStage.class.getName(), rc, "-launch", "housekeeping", "-itdirs", instruments.toString());
		assertTrue(out.contains("illegal housekeeping option 'itdirs'"), out);
	}
}
