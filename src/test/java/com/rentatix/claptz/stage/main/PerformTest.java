package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "-perform" of the desktop program started from its command line (see {@link CommonStageTest}):
 * the scripting instrument installs the script language, the JavaScript engine and its factories.
 */
class PerformTest {

	@TempDir
	Path home;

	/**
	 * A new stage per call, pointed at this test's temporary home; rc[0] receives the exit code
	 * and the returned string is the program's log.
	 */
	String run(int[] rc, String... args) throws Exception {
		CommonStageTest stage = new CommonStageTest();
		stage.home = home;
		return stage.run(CommonStage.class.getName(), rc, args);
	}

	@Test
	void performRunsJavaScriptWithArgumentsThenExits() throws Exception {
		Path out = home.resolve("out.txt");
		int[] rc = new int[1];
		// Two -perform options on one command line: each -pa gives its script a variable as
		// name=value, here file and who, and "-e" ends the program once both have run.
		String log = run(rc, "-launch", "interactive", "-silent", "-perform", "-pt", "JavaScript", "-ps",
				"var w = new java.io.FileWriter(file); w.write('hello ' + who); w.close();",
				"-pa", "file=" + out, "-pa", "who=world",
				// the code exit type of JavaScript templates (as 003's code exit services name it)
				"-perform", "-pt", "JavaScriptTemplate", "-ps",
				"<% var w = new java.io.FileWriter(file); w.write('template'); w.close(); %>", "-pa",
				"file=" + home.resolve("template.txt"), "-e");
		assertEquals("hello world", new String(Files.readAllBytes(out), StandardCharsets.UTF_8), log);
		assertEquals("template", new String(Files.readAllBytes(home.resolve("template.txt")), StandardCharsets.UTF_8),
				log);
		assertFalse(log.contains("CLI ERROR"), log);
		assertEquals(0, rc[0], log);
	}

	@Test
	void performReportsScriptErrorAndStillExits() throws Exception {
		Path out = home.resolve("after.txt");
		int[] rc = new int[1];
		// The first script does not parse; its error must not stop the second one from writing its
		// file.
		String log = run(rc, "-launch", "interactive", "-silent", "-perform", "-pt", "JavaScript", "-ps",
				"var x = ;", "-perform", "-pt", "JavaScript", "-ps",
				"var w = new java.io.FileWriter(file); w.write('after'); w.close();", "-pa", "file=" + out, "-e");
		assertTrue(log.contains("CLI ERROR -2: 'JavaScript.js: syntax error at line 1"), log);
		// the options after the failed one still run, "-e" ends the program (else run() times out)
		assertEquals("after", new String(Files.readAllBytes(out), StandardCharsets.UTF_8), log);
		assertTrue(log.contains("CommonApplication.stop()"), log);
	}
}
