package de.obvara.tools.conversation.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.impl.RequestInputStage;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * The non-interactive driver polls processing stages until the conversation ends, and fails a
 * conversation that asks for input.
 */
class SilentConversationDriverTest {

	@Test
	void pollsProcessingButFailsOnInputRequest() throws Exception {
		SilentConversationDriver driver = new SilentConversationDriver();

		Conversation<String> polled = new Conversation<>("polled");
		int[] polls = new int[1];
		ProcessingStage processing = new ProcessingStage("working");
		// A poll delay of 1 keeps the three polls short.
		processing.setPollDelay(1);
		processing.onAck(ack -> {
			// Completes on the third acknowledgement, so the driver must stop polling after
			// exactly three.
			if (++polls[0] == 3) {
				polled.complete("done");
			}
		});
		polled.setReplyStage(processing);
		assertEquals("done", driver.get(polled));
		assertEquals(3, polls[0]);

		Conversation<String> asking = new Conversation<>("asking");
		RequestInputStage input = new RequestInputStage();
		input.setType("pin");
		asking.setReplyStage(input);
		// The failure comes wrapped in an ExecutionException with an UnsupportedOperationException
		// as cause.
		ExecutionException e = assertThrows(ExecutionException.class, () -> driver.get(asking));
		assertInstanceOf(UnsupportedOperationException.class, e.getCause());
	}
}
