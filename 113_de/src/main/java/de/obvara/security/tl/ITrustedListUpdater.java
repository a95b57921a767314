/*
 * Contract for refreshing trusted lists with progress reporting, where a failure surfaces as
 * IOException.
 */
package de.obvara.security.tl;

import de.obvara.tools.progress.IProgressMonitor;

import java.io.IOException;

public interface ITrustedListUpdater {

	public void update(IProgressMonitor monitor) throws IOException;
}
