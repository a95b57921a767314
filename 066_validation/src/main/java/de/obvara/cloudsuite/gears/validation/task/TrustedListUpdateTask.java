/*
 * Runs a trusted-list update on the trustedLists.update.cron schedule through the shared
 * TrustedListUpdater, with no progress reporting.
 */
package de.obvara.cloudsuite.gears.validation.task;

import de.obvara.security.tl.TrustedListUpdater;
import de.obvara.tools.progress.NullProgressMonitor;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

public class TrustedListUpdateTask {

	private static final Logger Log = LoggerFactory.getLogger(TrustedListUpdateTask.class);

	@Scheduled(cron = "${trustedLists.update.cron}")
	public void updateTrustedLists() {
		// An IOException is logged by message only, without stack trace, and the method returns
		// normally. Other exceptions propagate.
		try {
			TrustedListUpdater.get().update(NullProgressMonitor.get());
		} catch (IOException e) {
			Log.warn("Trusted list update failed: {}", e.getMessage());
		}
	}

}
