package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dialogs of the desktop program, opened by {@link DialogsProbe} in the program started in a
 * JVM of its own (with an empty home directory, so there is no profile and no license).
 */
class DialogsTest {

	@TempDir
	Path home;

	/**
	 * The output of {@link DialogsProbe} run with the JVM options <code>options</code> and the
	 * program's "-launch interactive", with an instrument of the test that adds the application
	 * as a root node of the object explorer and {@link DialogsProbe.DocumentPage} as a properties
	 * page of documents.
	 */
	String probe(String... options) throws Exception {
		// An instrument directory of its own under home, passed to the program with -itdirs below.
		Path instrument = Files.createDirectories(home.resolve("instruments/test.dialogs"));
		// Registers ApplicationFunctor as a root node of the object explorer and DocumentPage as a
		// properties page for IDocument objects.
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.dialogs'>"
				+ "<extension point='com.rentatix.developer.explorer.rootnodes'><rootnode><object class='"
				+ DialogsProbe.ApplicationFunctor.class.getName() + "'/></rootnode></extension>"
				+ "<extension point='com.rentatix.claptz.properties.pagefactories'><pagefactory id='test.document'"
				+ " label='Document' objectclass='de.obvara.document.model.IDocument' class='"
				+ "com.rentatix.claptz.common.properties.swt.GenericPropertiesPageFactory' page='"
				+ DialogsProbe.DocumentPage.class.getName() + "'/></extension></instrument>");
		List<String> command = new ArrayList<>(Arrays.asList(options));
		// The JVM options come before the main class, and the program's arguments after it.
		command.addAll(Arrays.asList(DialogsProbe.class.getName(), "-launch", "interactive", "-itdirs",
				home.resolve("instruments").toString()));
		String text = DesktopProbe.run(home, command.toArray(new String[0]));
		// Any exception the program or the probe prints fails the test.
		assertFalse(text.contains("Exception"), text);
		return text;
	}

	@Test
	void menuDialogsShowTheirPages() throws Exception {
		// logging into a file, as a logback configuration of the installation would set it up
		Path log = home.resolve("claptz.log");
		// Points the program's logging to a file under home, so the log files dialog shows a known
		// file and text.
		Path config = Files.writeString(home.resolve("logback.xml"), "<configuration>"
				+ "<appender name='file' class='ch.qos.logback.core.FileAppender'><file>" + log + "</file>"
				+ "<encoder><pattern>%level %logger - %msg%n</pattern></encoder></appender>"
				+ "<root level='info'><appender-ref ref='file'/></root></configuration>");
		Path document = Files.writeString(home.resolve("letter.txt"), "Dear reader");
		String out = probe("-Dlogback.configurationFile=" + config, "-Dprobe.document=" + document);
		// the settings dialog with the pages of the instruments, the advanced ones included
		assertTrue(out.contains("preferences: Preferences claptz: General|User interface|Menu|Tool bar|"), out);
		assertTrue(out.contains("|Connection|"), out);
		assertTrue(out.contains("about: About claptz: Licenses..."), out);
		assertTrue(out.contains("logfiles: Log file " + log), out);
		// the text of the log file
		assertTrue(out.contains("INFO com.rentatix.application.common - IMain.launch (-launch interactive"), out);
		// the properties dialog with the page an instrument declares for documents
		assertTrue(out.contains("properties: Properties of letter: Document|" + document), out);
	}

	@Test
	void objectExplorerShowsTheRootNodesOfTheInstruments() throws Exception {
		String out = probe("-Dprobe=explorer");
		// The hash code after "@" differs from run to run, so only the prefix is checked.
		assertTrue(out.contains("explorer root: com.rentatix.application.interactive.SWTDefaultApplication@"), out);
		// the properties of the application
		assertTrue(out.matches("(?s).*explorer children: .*title=claptz.*"), out);
	}
}
