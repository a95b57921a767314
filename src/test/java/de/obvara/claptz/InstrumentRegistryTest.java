package de.obvara.claptz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.factory.GenericFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Instruments read from instrument directories ("-itdirs") by the container, their extensions
 * installed by the handlers of the extension points.
 */
class InstrumentRegistryTest {

	/**
	 * Records the "thing" elements inserted and deleted.
	 */
	public static class Recorder extends ExtensionPointHandlerAdapter {

		static final List<String> Log = new ArrayList<>();

		@Override
		protected Object basicInstallDelete(IExtension extension, IElement element) {
			Log.add("-" + element.attributeValue("id"));
			return element.attributeValue("id");
		}

		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {
			Log.add("+" + element.attributeValue("id"));
			return element.attributeValue("id");
		}
	}

	/**
	 * A {@link Recorder} installing only on request.
	 */
	public static class DeferredRecorder extends Recorder {

		@Override
		public boolean isDeferred() {
			return true;
		}
	}

	static class Thing implements IElementSerializable {

		final String id;

		final String text;

		Thing(String id, String text) {
			this.id = id;
			this.text = text;
		}

		@Override
		public void serialize(IElement element) {
			element.setName("thing");
			element.setAttributeValue("id", id);
			element.setAttributeValue("text", text);
		}
	}

	static final String POINTS = "<instrument id='test.points'>"
			+ "<extensionpoint id='test.things' installer='" + Recorder.class.getName() + "'/></instrument>";

	static ClaptzContainer start(String... args) {
		ClaptzContainer container = new ClaptzContainer();
		container.setCommandlineArgs(args);
		container.start();
		return container;
	}

	static void write(Path dir, String id, String descriptor) throws IOException {
		Files.createDirectories(dir.resolve(id));
		Files.write(dir.resolve(id).resolve("instrument.xml"), descriptor.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeEach
	void reset() {
		Recorder.Log.clear();
	}

	@AfterEach
	void release() {
		InstrumentRegistry.set(null);
		CLICommandline.set(null);
	}

	@Test
	void handlerGetsExtensionsOfItsPointAndStrictRefusesBrokenInstrument(@TempDir Path dir) throws Exception {
		write(dir, "test.points", POINTS);
		write(dir, "test.things", "<instrument id='test.things'><extension point='test.things'>"
				+ "<thing id='a'/><thing id='b'/></extension><extension point='test.other'><thing id='x'/>"
				+ "</extension></instrument>");
		ClaptzContainer container = start("-itdirs", dir.toString());
		container.stop();
		assertEquals(List.of("+a", "+b"), Recorder.Log);

		write(dir, "test.broken", "<instrument id='test.broken'><extension><thing id='c'/></extension></instrument>");
		ClaptzContainer strict = new ClaptzContainer();
		strict.setCommandlineArgs(new String[] { "-itstrict", "-itdirs", dir.toString() });
		ComponentException e = assertThrows(ComponentException.class, strict::start);
		assertInstanceOf(InstrumentRegistryException.class, e.getCause());
		assertFalse(strict.isStarted());
	}

	@Test
	void withoutStrictBrokenAndUndefinedInstrumentsAreSkipped(@TempDir Path dir) throws Exception {
		write(dir, "test.points", POINTS);
		write(dir, "test.broken", "<instrument id='test.broken'><extension point='test.things'><thing id='b'/>");
		write(dir, "test.things", "<instrument id='test.things'><extension point='test.things'><thing id='a'/>"
				+ "</extension><extension point='test.things' ifndef='server'><thing id='c'/></extension>"
				+ "</instrument>");
		write(dir, "test.server", "<instrument id='test.server' ifdef='server'><extension point='test.things'>"
				+ "<thing id='d'/></extension></instrument>");
		ClaptzContainer container = new ClaptzContainer();
		container.ppDefine("server");
		container.setCommandlineArgs(new String[] { "-itdirs", dir.toString() });
		container.start();
		container.stop();
		assertEquals(List.of("+d", "+a"), Recorder.Log);
	}

	@Test
	void recordedOperationsAreCompactedAndInstalledOnNextStart(@TempDir Path dir) throws Exception {
		write(dir, "test.points", POINTS);
		ClaptzContainer container = start("-itdirs", dir.toString());
		DirectoryInstrumentStore store = new DirectoryInstrumentStore(dir.toFile());
		IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(InstrumentRegistry.get(), "update.things",
				store);
		InstrumentTools.objectInsert(instrument, "test.things", new Thing("a", "1"));
		InstrumentTools.objectInsert(instrument, "test.things", new Thing("b", "1"));
		InstrumentTools.objectUpdate(instrument, "test.things", new Thing("b", "2"));
		InstrumentTools.objectDelete(instrument, "test.things", new Thing("a", "1"));
		InstrumentTools.objectDelete(instrument, "test.things", new Thing("z", "1"));
		instrument.flush();
		container.stop();
		assertEquals(List.of(), Recorder.Log);

		container = start("-itdirs", dir.toString());
		container.stop();
		assertEquals(List.of("+b", "-z"), Recorder.Log);
		IElement thing = store.loadInstrument("update.things").getExtensions()[0].getElement().element("insert")
				.element("thing");
		assertEquals("2", thing.attributeValue("text"));
	}

	@Test
	void deferredHandlerInstallsOnceOnRequestAndUnregisteringReverts(@TempDir Path dir) throws Exception {
		write(dir, "test.points", POINTS.replace(Recorder.class.getName(), DeferredRecorder.class.getName()));
		write(dir, "test.things", "<instrument id='test.things'><extension point='test.things'><thing id='a'/>"
				+ "</extension></instrument>");
		ClaptzContainer container = start("-itdirs", dir.toString());
		try {
			assertEquals(List.of(), Recorder.Log);
			ExtensionPointHandlerAdapter installer = (ExtensionPointHandlerAdapter) InstrumentRegistry.get()
					.lookupExtensionPoint("test.things").getInstaller();
			installer.install();
			installer.install();
			assertEquals(List.of("+a"), Recorder.Log);
			InstrumentRegistry.get().unregisterInstrument(InstrumentRegistry.get().lookupInstrument("test.things"));
			assertEquals(List.of("+a", "-a"), Recorder.Log);
		} finally {
			container.stop();
		}
	}

	@Test
	void factoryBeanOfUnregisteredInstrumentLeavesTheOutlet(@TempDir Path dir) throws Exception {
		write(dir, "test.beans", "<instrument id='test.beans'><extension point='de.obvara.claptz.beans'>"
				+ "<bean id='test.factory' class='" + GenericFactory.class.getName() + "'/></extension></instrument>");
		ClaptzContainer container = start("-itdirs", dir.toString());
		try {
			Object factory = BeanContainer.get().lookupBean("test.factory", Object.class);
			assertTrue(Arrays.asList(Outlet.get().getFactories()).contains(factory));
			InstrumentRegistry.get().unregisterInstrument(InstrumentRegistry.get().lookupInstrument("test.beans"));
			assertFalse(Arrays.asList(Outlet.get().getFactories()).contains(factory));
		} finally {
			container.stop();
		}
	}

}
