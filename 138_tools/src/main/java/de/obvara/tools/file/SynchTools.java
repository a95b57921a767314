package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;

/**
 * Synchronization of processes through marker files: one process creates the
 * file, another waits for it to appear.
 */
public class SynchTools {

	private static final long POLL_MILLIS = 100;

	/**
	 * Delete the synch file {@code file}.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void delSynchFile(File file) throws IOException {
		// A file that is already gone counts as deleted.
		if (!file.delete() && file.exists()) {
			throw new IOException("can not delete synch file '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Create the synch file {@code file}.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void setSynchFile(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			FileTools.mkdirs(parent);
		}
		// An existing file, or one created at the same time by another process, counts as success.
		if (!file.exists() && !file.createNewFile() && !file.exists()) {
			throw new IOException("can not create synch file '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Wait up to {@code waitMillis} milliseconds for the synch file
	 * {@code file} to exist.
	 * 
	 * @param file
	 * @param waitMillis
	 * @throws IOException
	 *             If the file does not appear in time or the wait is
	 *             interrupted
	 */
	public static void waitSynchFile(File file, long waitMillis)
			throws IOException {
		// Uses the wall clock. A waitMillis of 0 or less checks once and fails if the file is
		// missing.
		long end = System.currentTimeMillis() + waitMillis;
		while (!file.exists()) {
			long remaining = end - System.currentTimeMillis();
			if (remaining <= 0) {
				throw new IOException("timeout waiting for synch file '" //$NON-NLS-1$
						+ file + "'"); //$NON-NLS-1$
			}
			try {
				// Sleeps no longer than the time remaining, so the deadline is not overshot by a
				// full poll.
				Thread.sleep(Math.min(POLL_MILLIS, remaining));
			} catch (InterruptedException e) {
				// The interrupt flag is set again so that callers still see it.
				Thread.currentThread().interrupt();
				throw new IOException("interrupted waiting for synch file '" //$NON-NLS-1$
						+ file + "'"); //$NON-NLS-1$
			}
		}
	}

	private SynchTools() {
		super();
	}
}
