package de.obvara.security.auth.module.pin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.RequestInputStage;
import de.obvara.tools.functor.Args;

import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * A PIN authentication module configured with a static PIN asks for the PIN in an input stage and
 * authenticates with the right PIN only.
 */
class PinAuthenticationTest {

	@Test
	void authenticatesWithConfiguredPinOnly() throws Exception {
		PinAuthenticationModule module = new PinAuthenticationModule();
		module.initFromArgs(Args.createNamed("id", "pin", "pin", "1234"));

		CommonAuthenticationContext context = (CommonAuthenticationContext) module.createContext(null);
		IConversation<Void> conversation = context.authenticate(Args.create());
		assertInstanceOf(RequestInputStage.class, conversation.getReplyStage());
		// The input stage takes the PIN as its acknowledgment; get() then returns the result of
		// the conversation.
		conversation.getReplyStage().acknowledge("1234");
		conversation.get();
		assertTrue(context.isAuthenticated());

		// A new context, so the outcome of the first conversation does not carry over.
		CommonAuthenticationContext other = (CommonAuthenticationContext) module.createContext(null);
		IConversation<Void> wrong = other.authenticate(Args.create());
		wrong.getReplyStage().acknowledge("4321");
		// The failure surfaces from get() as an ExecutionException whose cause is
		// AuthenticationFailed.
		ExecutionException e = assertThrows(ExecutionException.class, wrong::get);
		assertInstanceOf(AuthenticationFailed.class, e.getCause());
		assertFalse(other.isAuthenticated());
	}

}
