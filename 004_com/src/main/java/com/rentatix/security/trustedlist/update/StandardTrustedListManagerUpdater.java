/*
 * Processor that updates a StandardTrustedListManager taken from its "manager" argument, passing
 * on its own progress monitor, and then signals success through ok().
 */
package com.rentatix.security.trustedlist.update;

import com.rentatix.security.trustedlist.ITrustedListManagerUpdater;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.tl.manager.StandardTrustedListManager;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class StandardTrustedListManagerUpdater extends CommonProcessor<Object>
		implements ITrustedListManagerUpdater {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	final static private ILogger Log = PACKAGE.Log;

	public StandardTrustedListManagerUpdater(
			IFactory<StandardTrustedListManagerUpdater> factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		update();
		// Reached only when update() returns without throwing, so a failed update never signals
		// success.
		ok();
	}

	/**
	 * Requires the "manager" argument to be a StandardTrustedListManager; any other type fails the
	 * cast.
	 */
	protected StandardTrustedListManager getManager() {
		return (StandardTrustedListManager) getArgs().get("manager");
	}

	protected void update() throws Exception {
		getManager().update(getProgressMonitor());
	}
}
