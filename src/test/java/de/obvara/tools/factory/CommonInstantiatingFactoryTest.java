package de.obvara.tools.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.processor.common.EchoProcessorFactory;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Objects created by an instantiating factory get the arguments they were created with, and the
 * outlet tells its watchdogs about them.
 */
class CommonInstantiatingFactoryTest {

	/**
	 * The same args instance must come back from getResult, so the factory hands over the object
	 * itself and not a copy.
	 */
	@Test
	void processorGetsTheArgsOfItsCreation() throws Exception {
		IArgs args = Args.createNamed("text", "hello");
		CommonProcessor<?> processor = (CommonProcessor<?>) new EchoProcessorFactory().createInstance(args);
		assertSame(args, processor.getResult());
	}

	@Test
	void outletAnnouncesTheCreatedProcessor() throws Exception {
		// as the application windows watch for the viewers they show
		List<IProcessor> created = new ArrayList<>();
		// The supports override returns true, so every processor the outlet announces is recorded.
		ProcessorWatchdog watchdog = new ProcessorWatchdog(Outlet.get(), false) {
			@Override
			protected void processorCreated(IProcessor processor) {
				created.add(processor);
			}

			@Override
			protected boolean supports(IProcessor processor) {
				return true;
			}
		};
		// Started before the factory runs so the creation is seen, and stopped in finally so it
		// does not stay attached to the outlet.
		watchdog.start();
		try {
			Object processor = new EchoProcessorFactory().createInstance(Args.create());
			assertEquals(List.of(processor), created);
		} finally {
			watchdog.stop();
		}
	}
}
