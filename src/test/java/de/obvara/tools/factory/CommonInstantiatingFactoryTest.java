package de.obvara.tools.factory;

import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.processor.common.EchoProcessorFactory;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

/**
 * Objects created by an instantiating factory get the arguments they were created with.
 */
class CommonInstantiatingFactoryTest {

	@Test
	void processorGetsTheArgsOfItsCreation() throws Exception {
		IArgs args = Args.createNamed("text", "hello");
		CommonProcessor<?> processor = (CommonProcessor<?>) new EchoProcessorFactory().createInstance(args);
		assertSame(args, processor.getResult());
	}
}
