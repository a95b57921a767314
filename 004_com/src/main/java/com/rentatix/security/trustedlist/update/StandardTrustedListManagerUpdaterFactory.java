/*
 * Processor factory that creates a StandardTrustedListManagerUpdater bound to itself. The args are
 * not read at creation; the updater reads its manager from its own arguments when it runs.
 */
package com.rentatix.security.trustedlist.update;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class StandardTrustedListManagerUpdaterFactory extends
		CommonProcessorFactory<StandardTrustedListManagerUpdater> {

	final static public String ID = StandardTrustedListManagerUpdaterFactory.class
			.getName();

	@Override
	protected StandardTrustedListManagerUpdater basicCreateInstance(IArgs args) {
		return new StandardTrustedListManagerUpdater(this);
	}
}
