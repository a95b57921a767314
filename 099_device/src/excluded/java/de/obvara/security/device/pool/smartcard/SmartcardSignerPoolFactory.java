/*
 * Creates SmartcardSignerPool instances, each given a fresh id from PoolTools, and reports
 * CommonPool as its result type. Reporters added or removed here go to the shared
 * SmartcardPoolMonitor, so they apply to the monitor rather than to any single pool.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.device.pool.device.PoolTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;

/**
 * A factory for {@link SmartcardSignerPool} instances.
 * 
 */
public class SmartcardSignerPoolFactory extends CommonInstantiatingFactory implements
		IReporterSupport {

	public SmartcardSignerPoolFactory() {
	}

	public void addReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().addReporter(reporter);
	}

	protected Object basicCreateInstance(IArgs args) {
		SmartcardSignerPool pool = new SmartcardSignerPool();
		pool.setId(PoolTools.createPoolId(null));
		return pool;
	}

	public Class getResultType() {
		return CommonPool.class;
	}

	public void removeReporter(IReporter reporter) {
		SmartcardPoolMonitor.get().removeReporter(reporter);
	}

}
