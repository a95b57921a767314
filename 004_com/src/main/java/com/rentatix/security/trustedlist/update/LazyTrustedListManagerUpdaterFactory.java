/*
 * Builds an ITrustedListManagerUpdater for a lazily wrapped trusted list manager. It unwraps the
 * "manager" argument to the implementation behind it and dispatches on that, under the method name
 * "Updater".
 */
package com.rentatix.security.trustedlist.update;

import com.rentatix.security.trustedlist.ITrustedListManagerUpdater;
import com.rentatix.security.trustedlist.LazyTrustedListManager;

import de.obvara.security.tl.ITrustedListManager;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public class LazyTrustedListManagerUpdaterFactory extends
		CommonDispatchingFactory<ITrustedListManagerUpdater> {

	final static public String ID = LazyTrustedListManagerUpdaterFactory.class
			.getName();

	final static public String METHOD_Updater = "Updater";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		LazyTrustedListManager manager = (LazyTrustedListManager) args
				.get("manager");
		ITrustedListManager impl = manager.getImpl();
		// The argument is overwritten with the unwrapped implementation, so later reads of
		// "manager" from these args see the real manager and not the wrapper. An argument that is
		// not a LazyTrustedListManager fails the cast above.
		args.put("manager", impl);
		return impl;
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
