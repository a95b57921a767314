package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program started from its command line in a JVM of its own (with an empty home
 * directory, so there is no profile and no license).
 */
class CommonStageTest {

	@TempDir
	Path home;

	/**
	 * The class path of this test: that of its class loaders (a test launcher may add its own)
	 * and that of the JVM.
	 */
	static String classPath() throws Exception {
		List<String> entries = new ArrayList<>();
		for (ClassLoader loader = CommonStageTest.class.getClassLoader(); loader != null; loader = loader
				.getParent()) {
			if (loader instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) loader).getURLs()) {
					entries.add(Paths.get(url.toURI()).toString());
				}
			}
		}
		entries.add(System.getProperty("java.class.path"));
		return String.join(File.pathSeparator, entries);
	}

	/**
	 * The output and exit code of <code>mainClass</code> run with <code>args</code>.
	 */
	String run(String mainClass, int[] exitCode, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				classPath(), "-Duser.home=" + home, mainClass));
		command.addAll(Arrays.asList(args));
		Path output = home.resolve("output.txt");
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(output.toFile()).start();
		boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String text = new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
		assertTrue(ended, text);
		exitCode[0] = process.exitValue();
		return text;
	}

	@Test
	void interactiveOpensMainWindowAndWelcomes() throws Exception {
		int[] rc = new int[1];
		String out = run(InteractiveProbe.class.getName(), rc, "-launch", "interactive");
		assertTrue(out.contains("menubar: File|Edit|View|Tools|Extras|Window|Help"), out);
		// the first item shows the application title
		assertTrue(out.contains("traymenu: claptz|Open...|Preferences...|Exit"), out);
		// the tool bar groups with their items, then the status bar: status label and message combo
		assertTrue(out.matches("(?s).*controls: ToolBar3\\|ToolBar4\\|ToolBar2\\|.*Label\\|CCombo.*"), out);
		// the welcome asks, and with nobody to answer takes the default
		assertTrue(out.contains("'Hello, CABAReT' answered"), out);
		assertEquals(0, rc[0], out);
	}

	@Test
	void headlessRefusesWithoutLicense() throws Exception {
		int[] rc = new int[1];
		String out = run(CommonStage.class.getName(), rc, "-launch", "headless");
		assertTrue(out.contains("Professional License needed for 'headless' mode"), out);
		assertNotEquals(0, rc[0], out);
	}

	@Test
	void housekeepingTakesItsOptionsAndRefusesOthers() throws Exception {
		Path instruments = Files.createDirectories(home.resolve("instruments"));
		int[] rc = new int[1];
		String out = run(CommonStage.class.getName(), rc, "-launch", "housekeeping", "-reg", "-unreg",
				"-config", "-itstrict");
		assertEquals(0, rc[0], out);
		assertFalse(out.contains("illegal housekeeping option"), out);
		// "-itdirs" belongs to the container, which reads the instruments there; the housekeeping
		// application itself does not take it
		out = run(CommonStage.class.getName(), rc, "-launch", "housekeeping", "-itdirs", instruments.toString());
		assertTrue(out.contains("illegal housekeeping option 'itdirs'"), out);
	}
}
