package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.headless.HeadlessConsoleProbe;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console of the headless application, run behind its license check by
 * {@link HeadlessConsoleProbe} in a JVM of its own (with an empty home directory, so there is no
 * license), with commands on its standard input.
 */
class HeadlessConsoleTest {

	@TempDir
	Path home;

	@Test
	void consoleRunsCommandsFromItsInput() throws Exception {
		Path synch = home.resolve("synch");
		// Two console commands, each ending in a newline; the end of the file ends the input.
		Path input = Files.writeString(home.resolve("input.txt"),
				"instruments\n-setsynchfile " + synch + "\n");
		// "console" gives the console, "3000" ends the application 3 s after its last call
		Process process = DesktopProbe.java(home, HeadlessConsoleProbe.class.getName(), "-launch", "headless",
				"console", "3000").redirectInput(input.toFile()).start();
		// Waits at most two minutes for the application to end once its input is used up.
		String out = DesktopProbe.output(process, home);
		assertFalse(out.contains("Exception"), out);
		// the built-in command lists the instruments, the option command creates the file
		assertTrue(out.matches("(?ms).*^\\[instruments\\]:$.*^com\\.rentatix\\.application\\.desktop$.*"), out);
		assertTrue(Files.exists(synch), out);
		assertTrue(out.contains("headless event loop shutting down"), out);
		assertTrue(out.contains("run returned 0"), out);
		// exitValue is read only after output has waited for the process to end.
		assertEquals(0, process.exitValue(), out);
	}
}
