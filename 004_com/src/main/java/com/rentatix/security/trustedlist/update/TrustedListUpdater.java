/*
 * Cancelable progress-aware executor that runs whatever the TrustedListManagerUpdaterFactory,
 * named by its ID, creates.
 */
package com.rentatix.security.trustedlist.update;

import com.rentatix.security.crlstore.ProgressAwareExecutor;

public class TrustedListUpdater extends ProgressAwareExecutor {

	public TrustedListUpdater() {
		super(TrustedListManagerUpdaterFactory.ID);
		setCancelable(true);
	}
	
}
