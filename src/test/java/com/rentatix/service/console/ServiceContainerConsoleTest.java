package com.rentatix.service.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.CommonStageTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service container console of the desktop program (menu Tools), worked by
 * {@link ConsoleProbe} in a JVM of its own with an empty home directory.
 */
class ServiceContainerConsoleTest {

	@TempDir
	Path home;

	@Test
	void consoleCreatesEditsStartsAndStopsAContainer() throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", CommonStageTest.classPath(),
				"-Duser.home=" + home, ConsoleProbe.class.getName(), "-launch", "interactive"));
		Path output = home.resolve("output.txt");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile())
				.start();
		boolean ended = process.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String out = new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		assertFalse(out.contains("Exception"), out);
		assertTrue(out.contains("console: Service container console"), out);
		// the container types the console offers, and the pages of a Jetty container
		assertTrue(out.contains("types: de.obvara.service.cxf.soap.SOAPServiceContainerFactory|"
				+ "de.obvara.service.jetty.common.JettyServiceContainerFactory|"
				+ "de.obvara.service.local.container.LocalServiceContainerFactory|"), out);
		assertTrue(out.contains("pages: Container|Services|Protocol|Security|"), out);
		assertTrue(out.contains("added: de.obvara.service.jetty.common.JettyServiceContainer"), out);
		assertTrue(out.contains("edited: 0"), out);
		assertTrue(out.contains("started: true answers 404"), out);
		assertTrue(out.contains("stopped: true"), out);
		// the console keeps the container, as edited, in the profile for the next start
		String stored = Files.readString(home.resolve(".obvara/instruments/com.rentatix.service/instrument.xml"));
		assertTrue(stored.matches("(?s).*<container port=\"0\" .*id=\"console\".*"), stored);
	}
}
