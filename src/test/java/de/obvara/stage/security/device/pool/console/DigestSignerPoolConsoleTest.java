package de.obvara.stage.security.device.pool.console;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.security.certstore.StoresProbe;

import de.obvara.app.application.Application;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.security.device.pool.impl.CommonPool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the signer pool console of the desktop program (Extras &gt; Signer pools...) opens in the
 * main window and shows the pools defined for the program; a pool marked to start with the
 * program is refused without a pool licence and stays stopped.
 */
class DigestSignerPoolConsoleTest {

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		/**
		 * Prints the pool states, the console label and the tree texts, which the test then looks
		 * for in the program's output.
		 */
		@Override
		public void run() {
			try {
				// Printed before the console is opened, so it shows the state the pools reached at
				// program start, where the auto-start pool was refused.
				for (CommonPool<?> pool : PoolRegistry.get().getPools()) {
					System.out.println("pool: " + pool.getId() + " started=" + pool.isStarted());
				}
				CommonApplication application = (CommonApplication) Application.get();
				StoresProbe.menu("Extras", "Signer pools...");
				DigestSignerPoolConsole console = null;
				// Polls at most 100 times at 100 ms, about 10 seconds; if the console never shows,
				// console stays null and the next line throws into the catch below.
				for (int i = 0; i < 100 && console == null; i++) {
					Thread.sleep(100);
					for (Object part : StoresProbe.ui(() -> application.getApplicationWindows()[0].getViewParts())) {
						if (part instanceof DigestSignerPoolConsole) {
							console = (DigestSignerPoolConsole) part;
						}
					}
				}
				System.out.println("console: " + console.getLabel());
				// A pause before the screenshot and the tree read so the console is drawn and its
				// tree filled.
				Thread.sleep(500);
				StoresProbe.screenshot();
				List<String> items = StoresProbe.ui(() -> {
					List<String> texts = new ArrayList<>();
					for (Tree tree : StoresProbe.findControls((Control) application.getApplicationWindows()[0]
							.getComponent().getImpl(), Tree.class)) {
						// Only top level items are read, one line per pool.
						for (TreeItem item : tree.getItems()) {
							texts.add(item.getText());
						}
					}
					return texts;
				});
				System.out.println("tree: " + String.join("|", items));
			} catch (Exception e) {
				// Printed to System.out so a failure shows in the output the assertions search and
				// in their messages.
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void consoleShowsPoolsThatTheLicenceKeepsStopped() throws Exception {
		// The pool is defined in an instrument under the temporary home, whose parent directory is
		// handed to the program through probe.itdirs.
		Path instrument = Files.createDirectories(home.resolve("instruments/test.pool"));
		Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.pool'>"
				+ "<extension point='de.obvara.security.device.pool.signing'><pool id='testpool' autoStart='true'"
				+ " class='de.obvara.security.device.pool.impl.GenericPool'/></extension></instrument>");
		String out = StoresProbe.run(home, Job.class, "-Dprobe.itdirs=" + home.resolve("instruments"));
		// Each check searches the whole output, so the order of the printed lines does not matter.
		assertTrue(out.contains("Pool 'testpool' can not start: the licence allows 0 running pools"), out);
		assertTrue(out.contains("pool: testpool started=false"), out);
		assertTrue(out.contains("console: Signature pools"), out);
		assertTrue(out.contains("tree: pool 'testpool' (0 pending, 0 active, 0 registered)"), out);
	}
}
