package de.obvara.app.activity.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.StoresProbe;

import de.obvara.tools.activity.ReportStatus;
import de.obvara.tools.message.MessageTools;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dialogs of the desktop program ("-launch interactive").
 */
class DialogTest {

	/**
	 * Runs in the program: a blocking modal state monitor opened on a thread of its own, then
	 * closed from another thread; prints whether the close and the open returned in time.
	 */
	public static class CloseJob implements Runnable {
		@Override
		public void run() {
			try {
				ReportStatus<?> status = new ReportStatus<>(null);
				status.setMessage(MessageTools.createMessage("", "Working"));
				StateMonitorDialog dialog = new StateMonitorDialog(null, "Blocking monitor", status);
				dialog.setModal(true);
				dialog.setBlock(true);
				Thread opener = new Thread(dialog::open);
				opener.start();
				StoresProbe.waitForDialog("Blocking monitor");
				// for instance on a timeout
				Thread closer = new Thread(dialog::close);
				closer.start();
				closer.join(5000);
				System.out.println("close returned: " + !closer.isAlive());
				opener.join(5000);
				System.out.println("open returned: " + !opener.isAlive());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	@TempDir
	Path home;

	@Test
	void blockingDialogClosesFromAnotherThread() throws Exception {
		String out = StoresProbe.run(home, CloseJob.class);
		assertTrue(out.contains("close returned: true\n"), out);
		assertTrue(out.contains("open returned: true\n"), out);
	}
}
