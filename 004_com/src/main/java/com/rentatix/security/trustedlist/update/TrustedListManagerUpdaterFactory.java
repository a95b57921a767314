/*
 * Dispatching factory that picks an ITrustedListManagerUpdater by dispatching, under the method
 * name "Updater", on the manager given as the "manager" argument. When no manager is given, it
 * falls back to the global TrustedListManager.get().
 */
package com.rentatix.security.trustedlist.update;

import com.rentatix.security.trustedlist.ITrustedListManagerUpdater;

import de.obvara.security.tl.ITrustedListManager;
import de.obvara.security.tl.TrustedListManager;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public class TrustedListManagerUpdaterFactory extends
		CommonDispatchingFactory<ITrustedListManagerUpdater> {

	final static public String ID = TrustedListManagerUpdaterFactory.class
			.getName();

	final static public String METHOD_Updater = "Updater";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		ITrustedListManager manager = (ITrustedListManager) args.get("manager");
		if (manager == null) {
			manager = TrustedListManager.get();
			// The default is written back into the args, so later reads of "manager" from them see
			// the same manager that was dispatched on.
			args.put("manager", manager);
		}
		return manager;
	}

	@Override
	protected String getMethodName() {
		return METHOD_Updater;
	}

	@Override
	public Class<ITrustedListManagerUpdater> getResultType() {
		return ITrustedListManagerUpdater.class;
	}
}
