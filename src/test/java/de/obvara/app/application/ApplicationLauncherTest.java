package de.obvara.app.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.bean.IBeanContainer;
import de.obvara.tools.cli.CLICommandline;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application beans declared by an instrument, launched by the {@link ApplicationLauncher}
 * the instrument declares when the container starts and stopped when it stops.
 */
class ApplicationLauncherTest {

	/**
	 * Public and static with a no-argument constructor, since the instrument names it by class
	 * name.
	 */
	public static class App extends CommonStartStop implements IApplication {

		/**
		 * The expected strings depend on each event ending with a space.
		 */
		String events = "";

		@Override
		protected void basicStart() {
			events += "start ";
		}

		@Override
		protected void basicStop() {
			events += "stop ";
		}
	}

	/**
	 * Marks the default. When declare is given App instead, none of the two is default and start
	 * fails.
	 */
	@IApplication.Default
	public static class DefaultApp extends App {
	}

	static void declare(Path dir, String defaultClass) throws Exception {
		// The instrument sits in a subdirectory of the directory passed with -itdirs.
		Files.createDirectories(dir.resolve("test.apps"));
		Files.write(dir.resolve("test.apps/instrument.xml"), ("<instrument id='test.apps'>"
				+ "<extension point='de.obvara.claptz.beans'>"
				+ "<bean class='" + ApplicationLauncher.class.getName() + "'/>"
				+ "<bean id='other' role='application' class='" + App.class.getName() + "'/>"
				+ "<bean id='default' role='application' class='" + defaultClass + "'/>"
				+ "</extension></instrument>").getBytes(StandardCharsets.UTF_8));
	}

	static String run(Path dir, String... args) {
		// a bean container holding only the beans the instrument declares
		ServiceLocator.get().put(IBeanContainer.class, new BeanContainer() {
			@Override
			protected void scan() {
				// no class path beans
			}
		});
		ClaptzContainer container = new ClaptzContainer();
		// "-itdirs dir" comes first, then the test's own options. For example, run(dir, "-launch",
		// "other") gives 4 elements.
		String[] commandline = new String[args.length + 2];
		commandline[0] = "-itdirs";
		commandline[1] = dir.toString();
		System.arraycopy(args, 0, commandline, 2, args.length);
		container.setCommandlineArgs(commandline);
		container.start();
		container.stop();
		// The beans are looked up after stop, and their events show both calls.
		return "default: " + BeanContainer.get().lookupBean("default", App.class).events + "| other: "
				+ BeanContainer.get().lookupBean("other", App.class).events;
	}

	@AfterEach
	void release() {
		// Clears every shared holder so the next test starts with no container, registry, command
		// line or application.
		ServiceLocator.get().put(IBeanContainer.class, null);
		InstrumentRegistry.set(null);
		CLICommandline.set(null);
		Application.set(null);
	}

	@Test
	void launchesDefaultOrChosenApplicationAlongWithRegistry(@TempDir Path dir) throws Exception {
		declare(dir, DefaultApp.class.getName());
		assertEquals("default: start stop | other: ", run(dir));
		assertEquals("default: | other: start stop ", run(dir, "-launch", "other"));
		assertEquals("default: | other: ", run(dir, "-nolaunch"));
	}

	@Test
	void startFailsForUnknownLaunchIdOrWithoutDefaultAmongSeveral(@TempDir Path dir) throws Exception {
		declare(dir, DefaultApp.class.getName());
		ComponentException e = assertThrows(ComponentException.class, () -> run(dir, "-launch", "none"));
		assertEquals("main 'none' undefined, exiting", e.getMessage());
		// Overwrites instrument.xml, so "default" is now a plain App as well.
		declare(dir, App.class.getName());
		e = assertThrows(ComponentException.class, () -> run(dir));
		assertEquals("main undefined, exiting", e.getMessage());
	}

}
