/*
 * Supplies the view part processor for the pool console, returning a new DigestSignerPoolConsole
 * tied to this factory on every call, and makes sure the pool node factories are registered before
 * any console exists.
 */
package de.obvara.stage.security.device.pool.console;

import com.rentatix.application.processor.IndependentViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.tools.functor.IArgs;

/**
 * The console factory for the card pool console
 */
public class DigestSignerPoolConsoleFactory extends IndependentViewerFactory {
	static {
		// Runs once when the class is loaded, so both pool node factories are registered for
		// CommonPool before the first console builds its tree.
		PoolNode.FACTORY.registerFactory(CommonPool.class, PoolNode.FACTORY);
		PoolPropertiesNode.FACTORY.registerFactory(CommonPool.class,
				PoolPropertiesNode.FACTORY);
	}

	public DigestSignerPoolConsoleFactory() {
		super();
	}

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs config) {
		return new DigestSignerPoolConsole(this);
	}
}
