/*
 * Configures a test module whose credential spec takes its label and channel from the module
 * arguments, and builds TestAuthenticationContext instances for it. The two static fields are
 * shared by every instance and let outside code see the most recently registered conversation and
 * how many are open.
 */
package de.obvara.security.auth.module.test;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.ArgTools;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

public class TestAuthenticationModule extends CommonAuthenticationModule {

	public static AtomicInteger ActiveConversationCount = new AtomicInteger(0);
	public static AtomicReference<IConversation> ActiveConversation = new AtomicReference<>();

	public IAuthenticationContext createContext(Subject subject) {
		return new TestAuthenticationContext(this, subject);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();

		// Both settings fall back to the module id. A module with no channel argument therefore
		// pauses only if its id is "external".
		String label = ArgTools.getString(getArgs(), "label", getId());
		String channel = ArgTools.getString(getArgs(), "channel", getId());

		TestCredentialSpec spec = new TestCredentialSpec(label, channel);
		setCredentialSpec(spec);
	}
}
