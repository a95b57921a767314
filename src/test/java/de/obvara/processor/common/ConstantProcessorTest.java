package de.obvara.processor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A constant processor configured with a value, started and waited for.
 */
class ConstantProcessorTest {

	@Test
	void startedProcessorCompletesWithItsValue() throws Exception {
		ConstantProcessorFactory factory = new ConstantProcessorFactory();
		ConstantProcessor processor = (ConstantProcessor) factory.createInstance(Args.create());
		processor.configure(ElementTools.parseElement("<processor value=\"42\"/>"));
		processor.start();
		assertEquals("42", processor.get(5, TimeUnit.SECONDS));
		assertTrue(processor.isDone());
		assertEquals(0, factory.size());
	}
}
