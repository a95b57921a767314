package com.rentatix.service.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.claptz.stage.main.DesktopProbe;

import java.nio.file.Files;
import java.nio.file.Path;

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
	void consoleCreatesEditsStartsAndStopsContainersWhichStartAgainWithTheirServices() throws Exception {
		// The program runs in a separate JVM on the empty temporary home.
		String out = DesktopProbe.run(home, ConsoleProbe.class.getName(), "-launch", "interactive");
		// Any printed exception fails the test.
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
		// (?s) lets ".*" span lines. The port attribute holds "0" from the edit.
		assertTrue(stored.matches("(?s).*<container port=\"0\" .*id=\"console\".*"), stored);
		// a TCP container with a functor service (the service type offered, its row in the table)
		// answers when added, and after the program started again
		assertTrue(out.contains("|de.obvara.service.functor.GenericFunctorServiceFactory|"), out);
		assertTrue(out.contains("service row: New service|/"), out);
		// The value "added" comes back as "UPPER:ADDED" with reply flag 5.
		assertTrue(out.contains("tcp added: [New service GenericFunctorService] reply 5 UPPER:ADDED"), out);
		// its service is stored once, after the container and with its id
		assertTrue(stored.matches("(?s).*<container [^>]*id=\"ctcp\".*<service [^>]*container=\"ctcp\".*"), stored);
		// Two pieces mean exactly one "<service " in the file.
		assertEquals(2, stored.split("<service ").length, stored);
		// The same home is used, so ctcp must start from what the first run stored.
		out = DesktopProbe.run(home, "-Dprobe.restarted=true", ConsoleProbe.class.getName(), "-launch", "interactive");
		assertTrue(out.contains("tcp restarted: [New service GenericFunctorService] reply 5 UPPER:RESTARTED"), out);
		assertFalse(out.contains("Exception"), out);
	}
}
