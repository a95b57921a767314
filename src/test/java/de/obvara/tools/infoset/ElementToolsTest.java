package de.obvara.tools.infoset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.cli.CLICommandline;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Classes named in an instrument descriptor are loaded with the class loader of the instrument.
 */
class ElementToolsTest {

	/**
	 * The container sets InstrumentRegistry and CLICommandline statically; clearing them keeps
	 * that state out of other tests.
	 */
	@AfterEach
	void release() {
		InstrumentRegistry.set(null);
		CLICommandline.set(null);
	}

	@Test
	void installerFoundOnlyInTheInstrumentsOwnClasses(@TempDir Path dir) throws Exception {
		Path instrument = dir.resolve("test.points");
		Path source = Files.createDirectories(dir.resolve("src/plug")).resolve("Installer.java");
		Files.writeString(source, "package plug; public class Installer extends "
				+ ExtensionPointHandlerAdapter.class.getName() + " {}");
		// The compiled Installer extends ExtensionPointHandlerAdapter, so the code source of that
		// class is the only classpath javac needs.
		String classpath = Paths.get(ExtensionPointHandlerAdapter.class.getProtectionDomain().getCodeSource()
				.getLocation().toURI()).toString();
		// Classes go into the instrument's classes folder and not onto the test classpath, so
		// plug.Installer can only be found through the instrument's class loader.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classpath, "-d",
				instrument.resolve("classes").toString(), source.toString()));
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.points'>"
				+ "<extensionpoint id='test.things' installer='plug.Installer'/></instrument>");

		ClaptzContainer container = new ClaptzContainer();
		// -itdirs names the parent folder; the instrument is its subfolder test.points.
		container.setCommandlineArgs(new String[] { "-itdirs", dir.toString() });
		container.start();
		try {
			IExtensionPointHandler installer = InstrumentRegistry.get().lookupExtensionPoint("test.things")
					.getInstaller();
			assertNotNull(installer);
			assertEquals("plug.Installer", installer.getClass().getName());
		} finally {
			container.stop();
		}
	}
}
