/*
 * Refreshes the manager's trusted lists in two passes. The collect methods walk each of the
 * manager's pointers and, recursively, each list's derived pointers. Newer lists are downloaded
 * into a throwaway TrustedListDirectory in a temporary working directory. The update methods then
 * hold the manager's write lock while they back up the manager's cache, clear it and copy each
 * collected list into it; derived pointers are followed only from valid entries. Each pass keeps a
 * set of processed entries, so a list reached by several paths or by a cycle is handled once.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.ITrustedListUpdater;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A default implementation for a TrustedListManagerUpdater
 */
public class StandardTrustedListManagerUpdater implements ITrustedListUpdater {

	private static final Logger Log = LoggerFactory
			.getLogger(StandardTrustedListManagerUpdater.class);

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Supplies the pointers, cache and lock that both passes work on.
	 */
	private StandardTrustedListManager manager;

	public StandardTrustedListManagerUpdater(StandardTrustedListManager manager) {
		super();
		this.manager = manager;
	}

	/**
	 * Top of the collect pass. It reports 10% of its share at once and splits the remaining 90%
	 * evenly over the top-level pointers: with 3000 points and three pointers, 300 is reported and
	 * each pointer gets 900. With no pointers the loop never runs, so the per-pointer size is
	 * never used.
	 */
	protected void collect(IProgressMonitor progressMonitor,
			ITrustedListCache updates, float points) throws IOException,
			InterruptedException {
		progressMonitor.worked(points * 0.10f);
		points *= 0.90f;
		progressMonitor.subTask(Msg
				.getString("StandardTrustedListManager.ActivityCollect"));
		float unitSize = points / getManager().getPointers().size();
		// One set serves the whole pass, so a derived list shared by several top-level lists is
		// collected once.
		Set<ITrustedListEntry> processed = new HashSet<ITrustedListEntry>();
		for (Iterator<ITrustedListPointer> i = getManager().getPointers()
				.iterator(); i.hasNext();) {
			ITrustedListPointer pointer = i.next();
			collect(pointer, progressMonitor, unitSize, updates, processed);
		}
	}

	/**
	 * The downloaded copy goes into updateEntry in the working directory. entry starts as the
	 * manager's cached copy and is swapped for the fresh one only if both update and load succeed,
	 * so derived pointers come from the newest list that could be read.
	 */
	protected void collect(ITrustedListPointer pointer,
			IProgressMonitor progressMonitor, float unitSize,
			ITrustedListCache updates, Set<ITrustedListEntry> processed)
			throws IOException, InterruptedException {
		// Checked before each list, so a cancel stops the walk and unwinds to
		// update(IProgressMonitor).
		if (progressMonitor.isCancelled()) {
			throw new InterruptedException("canceled");
		}
		ITrustedListEntry updateEntry = updates.getEntry(pointer);
		// The working-directory entry is the key here; a repeat still consumes its full share of
		// progress.
		if (processed.contains(updateEntry)) {
			// already processed in this update cycle
			progressMonitor.worked(unitSize);
			return;
		}
		processed.add(updateEntry);
		float remainingUnitSize = unitSize;
		progressMonitor.subTask(Msg.getString(
				"StandardTrustedListManager.ActivityUpdateFrom", pointer
						.getLocation()));
		ITrustedListEntry entry = getManager().getCache().getEntry(pointer);
		if (entry.isUpdateAvailable()) {
			try {
				updateEntry.update();
				updateEntry.load();
				entry = updateEntry;
			} catch (IOException e) {
				Log.warn(
						"Error updating from " + pointer.getLocation() + ": " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
						e);
			}
		}
		if (!entry.isLoaded()) {
			entry.load();
		}
		// update 10%
		float tempSize = remainingUnitSize / 10f;
		progressMonitor.worked(tempSize);
		remainingUnitSize -= tempSize;
		if (entry.isLoaded()) {
			collectDerived(entry, progressMonitor, remainingUnitSize, updates,
					processed);
		}
	}

	/**
	 * Splits the unit evenly over the derived pointers and recurses into collect for each one.
	 */
	protected void collectDerived(ITrustedListEntry entry,
			IProgressMonitor progressMonitor, float unitSize,
			ITrustedListCache updates, Set<ITrustedListEntry> processed)
			throws IOException, InterruptedException {
		List<ITrustedListPointer> derivedPointers = entry.getDerivedPointers();
		float pointerSize = unitSize / derivedPointers.size();
		for (ITrustedListPointer derivedPointer : derivedPointers) {
			collect(derivedPointer, progressMonitor, pointerSize, updates,
					processed);
		}
	}

	protected File createWorkingDir() throws IOException {
		File tempDir = FileTools
				.createTempFile("tsl_" + System.currentTimeMillis()); //$NON-NLS-1$
		// we create a temporary directory where we collect the updates.
		tempDir.mkdirs();
		return tempDir;
	}

	public StandardTrustedListManager getManager() {
		return manager;
	}

	/**
	 * Entry point with 4000 points: 3000 for collecting and 1000 for applying. Collecting finishes
	 * before anything touches the manager's cache, so a cancel during collection leaves the live
	 * cache untouched. The finally block deletes the working directory and ends the monitor on
	 * every exit, including the quiet return after a cancel.
	 */
	public void update(IProgressMonitor progressMonitor) throws IOException {
		final int points = 4000;

		progressMonitor.begin(
				Msg.getString("StandardTrustedListManager.ActivityUpdating"), //$NON-NLS-1$
				points);
		File workingDir = createWorkingDir();
		try {
			TrustedListDirectory updates = new TrustedListDirectory(
					new FileLocator(workingDir));
			// collect the updates
			collect(progressMonitor, updates, points * 0.75f);
			// and apply them
			updateFrom(updates, progressMonitor, points * 0.25f);
		} catch (InterruptedException e) {
			// The exception is swallowed here, so the interrupt flag is set again to keep the
			// cancel visible to callers.
			Thread.currentThread().interrupt();
			Log.info("Update canceled."); //$NON-NLS-1$
			return;
		} finally {
			// kill the recorded workingdir
			FileTools.deleteRecursivly(workingDir);
			progressMonitor.end();
		}
	}

	/**
	 * Applies one collected list to the manager's cache and recurses into its derived lists. Here
	 * the key for duplicates is the manager's cache entry.
	 */
	protected void update(ITrustedListPointer pointer,
			IProgressMonitor progressMonitor, float unitSize,
			ITrustedListCache updates, Set<ITrustedListEntry> processed)
			throws IOException, InterruptedException {
		if (progressMonitor.isCancelled()) {
			throw new InterruptedException("canceled");
		}
		float remainingUnitSize = unitSize;
		ITrustedListEntry entry = getManager().getCache().getEntry(pointer);
		if (processed.contains(entry)) {
			progressMonitor.worked(unitSize);
			return;
		}
		processed.add(entry);
		progressMonitor.subTask(Msg.getString(
				"StandardTrustedListManager.ActivityUpdateFromCached", entry //$NON-NLS-1$
						.getUrl()));
		ITrustedListEntry updateEntry = updates.getEntry(pointer);
		// Only pointers whose working copy is loaded are copied in; the others keep their existing
		// cached data.
		if (updateEntry.isLoaded()) {
			try {
				entry.updateFrom(updateEntry);
				entry.load();
			} catch (IOException e) {
				Log.warn(
						"Error updating from " + entry.getUrl() + ": " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
						e);
				getManager().getCache().restore(entry);
			}
		}
		if (!entry.isLoaded()) {
			entry.load();
		}
		// update 10%
		float tempSize = remainingUnitSize / 10f;
		progressMonitor.worked(tempSize);
		remainingUnitSize -= tempSize;
		if (entry.isLoaded()) {
			entry.validate();
			// validate 5%
			tempSize = remainingUnitSize / 20f;
			progressMonitor.worked(tempSize);
			remainingUnitSize -= tempSize;
		}
		// Validity gates the recursion, so lists named only by an invalid list are not reached
		// through it.
		if (entry.isValid()) {
			updateDerived(entry, progressMonitor, remainingUnitSize, updates,
					processed);
		} else {
			/*
			 * entry not valid - don't do derived entries.
			 */
			progressMonitor.worked(remainingUnitSize);
		}
	}

	/**
	 * Same even split as collectDerived, recursing into update.
	 */
	protected void updateDerived(ITrustedListEntry entry,
			IProgressMonitor progressMonitor, float unitSize,
			ITrustedListCache updates, Set<ITrustedListEntry> processed)
			throws IOException, InterruptedException {
		List<ITrustedListPointer> derivedPointers = entry.getDerivedPointers();
		float pointerSize = unitSize / derivedPointers.size();
		for (ITrustedListPointer derivedPointer : derivedPointers) {
			update(derivedPointer, progressMonitor, pointerSize, updates,
					processed);
		}
	}

	/**
	 * Runs under the manager's write lock, which is released in finally. The backup must come
	 * before clear, because the per-entry restore in update and the full restore below rely on it.
	 * On any exception the whole cache is restored and the manager reloaded. If that restore
	 * fails, an IOException carrying both messages is thrown with the original exception as cause.
	 */
	protected void updateFrom(ITrustedListCache updates,
			IProgressMonitor progressMonitor, float points) throws IOException {
		getManager().lock.writeLock().lock();
		try {
			/*
			 * we keep a backup until the end or until something goes wrong - in
			 * the latter case we restore the original data.
			 */
			progressMonitor.subTask(Msg
					.getString("StandardTrustedListManager.ActivityBackup")); //$NON-NLS-1$
			getManager().getCache().backup();
			// With 1000 points: 100 after the backup, then 900 split over the top-level pointers.
			progressMonitor.worked(points / 10f);
			points *= 0.90f;
			try {
				getManager().getCache().clear();
				progressMonitor
						.subTask(Msg
								.getString("StandardTrustedListManager.ActivityUpdate")); //$NON-NLS-1$
				float unitSize = points / getManager().getPointers().size();
				Set<ITrustedListEntry> processed = new HashSet<ITrustedListEntry>();
				for (Iterator<ITrustedListPointer> i = getManager()
						.getPointers().iterator(); i.hasNext();) {
					ITrustedListPointer pointer = i.next();
					update(pointer, progressMonitor, unitSize, updates,
							processed);
				}
			} catch (Exception e) {
				progressMonitor
						.subTask(Msg
								.getString("StandardTrustedListManager.ActivityRestore")); //$NON-NLS-1$
				try {
					getManager().getCache().restore();
					getManager().load();
				} catch (IOException ex) {
					Log.warn(
							"Restore failed: " + ex.getMessage(), //$NON-NLS-1$
							ex);
					throw new IOException(
							e.getMessage()
									+ " (Restore from backup failed: )" //$NON-NLS-1$
									+ ex.getMessage(), e);
				}
				// rethrow, but a cancel ends the update quietly
				try {
					throw e;
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					Log.warn("Update canceled"); //$NON-NLS-1$
				}
			}
		} finally {
			getManager().lock.writeLock().unlock();
		}
	}
}
